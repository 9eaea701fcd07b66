/*
 * Keeps one shared live-fixture snapshot; put replaces it, and the volatile field makes the latest
 * one visible to all threads.
 */
package com.lanlavel.futfly.data.live

internal object CacheStore {
    @Volatile
    private var entry: CachedLiveFixtures? = null

    fun get(): CachedLiveFixtures? = entry

    fun put(value: CachedLiveFixtures) {
        entry = value
    }
}
