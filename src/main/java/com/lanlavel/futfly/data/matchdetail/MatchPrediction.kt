/*
 * Holds nullable home, draw and away prediction values with an outcome label; the four goal and
 * trend fields default to null, so callers may leave them out.
 */
package com.lanlavel.futfly.data.matchdetail

data class MatchPrediction(
    val home: Double?,
    val draw: Double?,
    val away: Double?,
    val outcome: String?,
    val predictedHomeGoals: Double? = null,
    val predictedAwayGoals: Double? = null,
    val providerGoalTrendSide: String? = null,
    val providerGoalTrendLine: Double? = null
)
