/*
 * Holds a league's identity, nullable logo URL, integer season and calendar flag.
 */
package com.lanlavel.futfly.ui.leagues

data class LeagueDetailLeague(val id: Int, val name: String, val country: String,
    val logoUrl: String?, val season: Int, val calendar: Boolean)
