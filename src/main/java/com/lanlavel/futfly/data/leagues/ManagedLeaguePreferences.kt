/*
 * Minimal string key-value storage that the league catalog store reads and writes.
 */
package com.lanlavel.futfly.data.leagues

interface ManagedLeaguePreferences {
    fun get(key: String): String?
    fun put(key: String, value: String?)
}
