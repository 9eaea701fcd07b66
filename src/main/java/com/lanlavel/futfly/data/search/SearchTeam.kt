/*
 * Holds one team search result, where venue is the city of the team's venue.
 */
package com.lanlavel.futfly.data.search

data class SearchTeam(
    val id: Int,
    val name: String,
    val country: String?,
    val logo: String?,
    val venue: String?
)
