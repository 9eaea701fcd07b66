/*
 * Describes a league with its optional logo and season, and whether its season follows the
 * calendar year.
 */
package com.lanlavel.futfly.data.leagues

data class ManagedLeague(
    val id: Int,
    val name: String,
    val country: String,
    val logo: String?,
    val season: Int?,
    val calendar: Boolean
)
