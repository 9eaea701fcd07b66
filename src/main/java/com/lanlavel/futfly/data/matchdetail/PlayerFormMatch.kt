/*
 * Immutable record of one fixture's teams, score and result, paired with a single player's
 * minutes, rating, goals and assists.
 */
package com.lanlavel.futfly.data.matchdetail

/**
 * Only fixtureID is required; every other field is nullable.
 */
data class PlayerFormMatch(
    val fixtureID: Int,
    val kickoff: String?,
    val result: String?,
    val leagueName: String?,
    val homeName: String?,
    val awayName: String?,
    val homeGoals: Int?,
    val awayGoals: Int?,
    val minutes: Int?,
    val rating: Double?,
    val goals: Int?,
    val assists: Int?
)
