/*
 * Pairs a predicted outcome with an optional, nullable goal forecast.
 */
package com.lanlavel.futfly.ui.matchdetail

data class MatchPreviewAdvice(
    val outcome: MatchPreviewOutcome,
    val goalForecast: MatchPreviewGoalForecast?,
)
