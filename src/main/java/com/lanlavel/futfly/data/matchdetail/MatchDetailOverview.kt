/*
 * Bundles a match's events, statistics and player teams, each empty by default.
 */
package com.lanlavel.futfly.data.matchdetail

data class MatchDetailOverview(
    val events: List<MatchEvent> = emptyList(),
    val statistics: List<MatchTeamStatistics> = emptyList(),
    val playerTeams: List<MatchPlayerTeam> = emptyList(),
)
