/*
 * Checks how the pre-match card turns a prediction into text. Percentages are shown only when
 * valid, provider labels map to an outcome, the featured outcome weighs three percentages against
 * the label, and the goal trend uses the provider line or falls back to expected goals. The two
 * helpers build a MatchPrediction and return one field of advice(), so each case states only its
 * inputs.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.matchdetail.MatchPrediction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The branches of [MatchPreviewRules] the pre-match card rests on: percentages, the featured outcome and the goal trend. */
class MatchPreviewRulesTest {
    private fun outcome(home: Double?, draw: Double?, away: Double?, type: String? = null) =
        MatchPreviewRules.advice(MatchPrediction(home, draw, away, type)).outcome

    /**
     * The first four prediction fields stay null here, so only the goal inputs affect the
     * forecast.
     */
    private fun goals(side: String? = null, line: Double? = null, home: Double? = null, away: Double? = null) =
        MatchPreviewRules.advice(MatchPrediction(null, null, null, null, home, away, side, line)).goalForecast

    @Test
    fun percentagesAndProviderLabels() {
        // 45.6 rounds to 46%. Null, values above 100 and NaN show nothing.
        assertEquals("46%", MatchPreviewRules.percentage(45.6))
        listOf(null, 100.5, Double.NaN).forEach { assertNull(MatchPreviewRules.percentage(it)) }
        // Labels are trimmed and read in any case, snake_case labels map too, and "draw" reads as
        // balanced.
        assertEquals(MatchPreviewOutcome.HOME_WIN, MatchPreviewRules.outcome(" Home "))
        assertEquals(MatchPreviewOutcome.AWAY_OR_DRAW, MatchPreviewRules.outcome("away_or_draw"))
        assertEquals(MatchPreviewOutcome.BALANCED, MatchPreviewRules.outcome("draw"))
        assertNull(MatchPreviewRules.outcome(null))
    }

    @Test
    fun featuredOutcome() {
        // A double-chance label wins even against 80% away. A plain "away" label loses to
        // percentages that favour home, 45 against 40.
        assertEquals(MatchPreviewOutcome.HOME_OR_DRAW, outcome(10.0, 10.0, 80.0, type = "home_or_draw"))
        assertEquals(MatchPreviewOutcome.HOME_WIN, outcome(45.0, 15.0, 40.0, type = "away"))
        // Here 20/25/55 gives an away win and 25/50/25 balanced. With 40/38/22, home and draw beat
        // away; with 30/35/35, away and draw beat home. At 42/15/40 the two-point gap reads as
        // balanced.
        assertEquals(MatchPreviewOutcome.AWAY_WIN, outcome(20.0, 25.0, 55.0))
        assertEquals(MatchPreviewOutcome.BALANCED, outcome(25.0, 50.0, 25.0))
        assertEquals(MatchPreviewOutcome.HOME_OR_DRAW, outcome(40.0, 38.0, 22.0))
        assertEquals(MatchPreviewOutcome.AWAY_OR_DRAW, outcome(30.0, 35.0, 35.0))
        assertEquals(MatchPreviewOutcome.BALANCED, outcome(42.0, 15.0, 40.0))
        // Incomplete percentages: the provider's label, else balanced.
        assertEquals(MatchPreviewOutcome.AWAY_WIN, outcome(null, 30.0, 40.0, type = "Away"))
        assertEquals(MatchPreviewOutcome.BALANCED, outcome(Double.NaN, 30.0, 40.0))
    }

    @Test
    fun goalTrendPrefersTheProviderLine() {
        // A valid side and line win over expected goals of 0.5 + 0.5.
        assertEquals(MatchPreviewGoalForecast(MatchPreviewGoalTrend.OVER, 2.5), goals("Over", 2.5, home = 0.5, away = 0.5))
        assertEquals(MatchPreviewGoalForecast(MatchPreviewGoalTrend.UNDER, 3.5), goals(" under ", 3.5))
        // A line of -1 is rejected, so the forecast falls back to expected goals: 1.2 + 1.0 = 2.2
        // gives UNDER with no line. An unknown side with 1.5 + 1.5 = 3.0 gives OVER, and 1.25 +
        // 1.25 = 2.5 is BALANCED.
        assertEquals(MatchPreviewGoalForecast(MatchPreviewGoalTrend.UNDER), goals("over", -1.0, home = 1.2, away = 1.0))
        assertEquals(MatchPreviewGoalForecast(MatchPreviewGoalTrend.OVER), goals("sideways", 2.5, home = 1.5, away = 1.5))
        assertEquals(MatchPreviewGoalForecast(MatchPreviewGoalTrend.BALANCED), goals(home = 1.25, away = 1.25))
        // With only one side's expected goals, there is no forecast.
        assertNull(goals(home = 1.0))
    }
}
