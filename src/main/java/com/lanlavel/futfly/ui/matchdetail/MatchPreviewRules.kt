/*
 * Turns a MatchPrediction into preview display values: a percentage label, an outcome from the
 * provider's label, and a combined advice. advice() picks the featured outcome from the provider
 * label and the three percentages, then takes the provider's goal trend and falls back to the
 * predicted goal totals when that trend is unusable. Every function is pure and shares no state.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.matchdetail.MatchPrediction
import kotlin.math.roundToInt

/** Pure presentation rules for the pre-match probabilities shown before kickoff. */
object MatchPreviewRules {
    /**
     * Values that are not finite or lie outside 0..100 give null rather than being clamped; 49.5
     * rounds to "50%".
     */
    fun percentage(value: Double?): String? =
        value
            ?.takeIf { it.isFinite() && it in 0.0..100.0 }
            ?.roundToInt()
            ?.let { "$it%" }

    /**
     * Only a null label gives null; any other unknown label, including a blank one, becomes
     * BALANCED. Trimming and lowercasing lets " Home " map to HOME_WIN.
     */
    fun outcome(type: String?): MatchPreviewOutcome? = when (type?.trim()?.lowercase()) {
        null -> null
        "home" -> MatchPreviewOutcome.HOME_WIN
        "away" -> MatchPreviewOutcome.AWAY_WIN
        "home_or_draw" -> MatchPreviewOutcome.HOME_OR_DRAW
        "away_or_draw" -> MatchPreviewOutcome.AWAY_OR_DRAW
        else -> MatchPreviewOutcome.BALANCED
    }

    fun advice(prediction: MatchPrediction): MatchPreviewAdvice = MatchPreviewAdvice(
        outcome = featuredOutcome(
            type = prediction.outcome,
            home = prediction.home,
            draw = prediction.draw,
            away = prediction.away,
        ),
        goalForecast = providerGoalForecast(
            side = prediction.providerGoalTrendSide,
            line = prediction.providerGoalTrendLine,
        ) ?: predictedGoalsForecast(prediction.predictedHomeGoals, prediction.predictedAwayGoals),
    )

    /**
     * Double-chance provider labels are kept as they are. Otherwise the percentages decide, and
     * the provider label is used when the percentages are incomplete.
     */
    private fun featuredOutcome(
        type: String?,
        home: Double?,
        draw: Double?,
        away: Double?,
    ): MatchPreviewOutcome {
        // Double-chance labels return before the percentages are read, so they override any
        // percentages.
        when (outcome(type)) {
            MatchPreviewOutcome.HOME_OR_DRAW -> return MatchPreviewOutcome.HOME_OR_DRAW
            MatchPreviewOutcome.AWAY_OR_DRAW -> return MatchPreviewOutcome.AWAY_OR_DRAW
            else -> Unit
        }

        val values = listOf(home, draw, away)
        // If any percentage is missing or not finite, the provider label decides, and a null label
        // gives BALANCED.
        if (values.any { it == null || !it.isFinite() }) {
            return outcome(type) ?: MatchPreviewOutcome.BALANCED
        }
        val homeValue = home ?: return outcome(type) ?: MatchPreviewOutcome.BALANCED
        val drawValue = draw ?: return outcome(type) ?: MatchPreviewOutcome.BALANCED
        val awayValue = away ?: return outcome(type) ?: MatchPreviewOutcome.BALANCED
        val scores = listOf(homeValue, drawValue, awayValue)
        val leader = scores.maxOrNull() ?: return MatchPreviewOutcome.BALANCED
        // With three scores, index 1 always exists and holds the second-highest value.
        val second = scores.sortedDescending().getOrElse(1) { leader }
        // A clear leader must be the only maximum and lead by at least 5 points: 50/30/20 gives
        // HOME_WIN, while 42/20/40 fails with a gap of only 2.
        val uniqueLeader = scores.count { it == leader } == 1 && leader - second >= 5.0
        if (uniqueLeader) {
            // A draw that leads clearly still gives BALANCED.
            return when (leader) {
                homeValue -> MatchPreviewOutcome.HOME_WIN
                awayValue -> MatchPreviewOutcome.AWAY_WIN
                else -> MatchPreviewOutcome.BALANCED
            }
        }
        return when {
            homeValue == leader && drawValue == leader && awayValue < leader ->
                MatchPreviewOutcome.HOME_OR_DRAW
            awayValue == leader && drawValue == leader && homeValue < leader ->
                MatchPreviewOutcome.AWAY_OR_DRAW
            homeValue == leader && drawValue >= second -> MatchPreviewOutcome.HOME_OR_DRAW
            awayValue == leader && drawValue >= second -> MatchPreviewOutcome.AWAY_OR_DRAW
            else -> MatchPreviewOutcome.BALANCED
        }
    }

    private fun providerGoalForecast(side: String?, line: Double?): MatchPreviewGoalForecast? {
        // A line that is negative or not finite discards the provider forecast. A side other than
        // over or under also gives null, so advice() uses the predicted goals instead.
        val validLine = line?.takeIf { it.isFinite() && it >= 0.0 } ?: return null
        return when (side?.trim()?.lowercase()) {
            "over" -> MatchPreviewGoalForecast(MatchPreviewGoalTrend.OVER, validLine)
            "under" -> MatchPreviewGoalForecast(MatchPreviewGoalTrend.UNDER, validLine)
            else -> null
        }
    }

    private fun predictedGoalsForecast(home: Double?, away: Double?): MatchPreviewGoalForecast? {
        val home = home?.takeIf { it.isFinite() && it >= 0.0 } ?: return null
        val away = away?.takeIf { it.isFinite() && it >= 0.0 } ?: return null
        // The total is compared against 2.5: 1.4 + 1.2 = 2.6 gives OVER, and exactly 2.5 gives
        // BALANCED with no line.
        val total = home + away
        return when {
            total > 2.5 -> MatchPreviewGoalForecast(MatchPreviewGoalTrend.OVER)
            total < 2.5 -> MatchPreviewGoalForecast(MatchPreviewGoalTrend.UNDER)
            else -> MatchPreviewGoalForecast(MatchPreviewGoalTrend.BALANCED)
        }
    }
}
