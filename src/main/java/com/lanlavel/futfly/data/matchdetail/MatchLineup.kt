/*
 * Holds one team's match lineup, with starters and substitutes in separate lists and an optional
 * formation and coach.
 */
package com.lanlavel.futfly.data.matchdetail

data class MatchLineup(
    val teamID: Int,
    val teamName: String,
    val teamLogoUrl: String?,
    val formation: String?,
    val starters: List<MatchLineupPlayer>,
    val substitutes: List<MatchLineupPlayer>,
    val coach: MatchLineupCoach?
)
