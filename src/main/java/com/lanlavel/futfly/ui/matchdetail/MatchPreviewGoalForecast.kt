/*
 * Holds a goal trend plus an optional line, null by default.
 */
package com.lanlavel.futfly.ui.matchdetail

data class MatchPreviewGoalForecast(
    val trend: MatchPreviewGoalTrend,
    val line: Double? = null,
)
