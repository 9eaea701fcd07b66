/*
 * Immutable player profile combining identity, physical details, position and season totals with
 * the team, league and season they come from.
 */
package com.lanlavel.futfly.data.matchdetail

/**
 * Only id and name are required, so a missing value stays null rather than zero, and statistics
 * defaults to an empty list.
 */
data class PlayerDetail(
    val id: Int,
    val name: String,
    val photoUrl: String?,
    val age: Int?,
    val nationality: String?,
    val height: String?,
    val weight: String?,
    val position: String?,
    val appearances: Int?,
    val starts: Int?,
    val minutes: Int?,
    val rating: Double?,
    val goals: Int?,
    val assists: Int?,
    val teamName: String?,
    val teamLogoUrl: String?,
    val leagueName: String?,
    val season: Int?,
    val statistics: List<PlayerSeasonStatistic> = emptyList()
)
