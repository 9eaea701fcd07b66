/*
 * Pairs home and away standings, each possibly null, with non-null unavailable-player lists and a
 * blocked flag.
 */
package com.lanlavel.futfly.data.matchdetail

data class MatchInsights(
    val blocked: Boolean,
    val homeStanding: MatchStanding?,
    val awayStanding: MatchStanding?,
    val homeUnavailable: List<MatchUnavailablePlayer>,
    val awayUnavailable: List<MatchUnavailablePlayer>,
)
