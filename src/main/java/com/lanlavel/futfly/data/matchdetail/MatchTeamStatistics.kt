/*
 * Ties a list of statistics to the team identified by its id.
 */
package com.lanlavel.futfly.data.matchdetail

data class MatchTeamStatistics(
    val teamId: Int,
    val statistics: List<MatchStatistic>
)
