/*
 * Checks TimelineRules, which turns a fixture's raw events into the Timeline tab. Each event gets
 * a kind, a side and a minute label. Events are deduplicated and ordered, phase markers are
 * inserted according to the fixture status, and each goal gets a running score. The text helper
 * flattens items into minute labels and "phase score" strings, so one list comparison covers both
 * order and content.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.liveFixture
import com.lanlavel.futfly.matchEvent
import com.lanlavel.futfly.ui.matchdetail.TimelineRules.Kind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The branches of [TimelineRules] the Timeline tab draws: kinds, sides, minutes, order, markers and running scores. */
class TimelineRulesTest {
    /**
     * Event items print their minute label and markers their phase and score, so a marker with a
     * null score prints "null".
     */
    private fun List<TimelineRules.Item>.text() = map {
        when (it) {
            is TimelineRules.Item.Event -> TimelineRules.minute(it.event)
            is TimelineRules.Item.Marker -> "${it.phase} ${it.score}"
        }
    }

    @Test
    fun kindsSidesAndMinutes() {
        // The kind depends on type and detail together. Under "Goal", penalty, own goal and missed
        // penalty are separate kinds, and a second yellow counts as a red card.
        val kinds = mapOf(
            matchEvent(10, "Goal", "Normal Goal") to Kind.GOAL,
            matchEvent(10, "Goal", "Penalty") to Kind.PENALTY_GOAL,
            matchEvent(10, "Goal", "Own Goal") to Kind.OWN_GOAL,
            matchEvent(10, "Goal", "Missed Penalty") to Kind.PENALTY_MISS,
            matchEvent(10, "Card", "Yellow Card") to Kind.YELLOW_CARD,
            matchEvent(10, "Card", "Second Yellow card") to Kind.RED_CARD,
            matchEvent(10, "Card", "Red Card") to Kind.RED_CARD,
            matchEvent(10, "Var", "Goal cancelled") to Kind.VAR_REVIEW,
            matchEvent(10, "subst", "Substitution 1") to Kind.SUBSTITUTION,
            matchEvent(10, "Other", "Injury") to Kind.OTHER,
        )
        kinds.forEach { (event, kind) -> assertEquals(event.detail, kind, TimelineRules.kind(event)) }
        // A VAR event whose detail disallows a goal is singled out, while a confirmed penalty is
        // not.
        assertTrue(TimelineRules.isCancelledGoalReview(matchEvent(10, "Var", "Goal Disallowed - offside")))
        assertFalse(TimelineRules.isCancelledGoalReview(matchEvent(10, "Var", "Penalty confirmed")))

        // Home and away sides are covered by the running scores below.
        assertEquals(TimelineRules.Side.NEUTRAL, TimelineRules.side(matchEvent(1, "Goal", teamId = 9), liveFixture()))

        // An extra of 0 adds nothing to the label, and a null minute shows an en dash.
        assertEquals("67′", TimelineRules.minute(matchEvent(67, "Goal", extra = 0)))
        assertEquals("90+3′", TimelineRules.minute(matchEvent(90, "Goal", extra = 3)))
        assertEquals("–", TimelineRules.minute(matchEvent(null, "Goal")))
    }

    @Test
    fun normalizedDropsRepeatsAndSortsUnknownMinutesLast() {
        val goal = matchEvent(67, "Goal", "Normal Goal")
        // The repeated goal is dropped. Both 45th-minute cards stay because their player and extra
        // differ.
        val events = listOf(goal, matchEvent(null, "Other"), matchEvent(45, "Card", extra = 2), goal, matchEvent(45, "Card", player = "B"))
        // Events sort by minute, then by added time, with the minute-less event last, so 45′ comes
        // before 45+2′.
        assertEquals(listOf("45′", "45+2′", "67′", "–"), TimelineRules.normalized(events).map(TimelineRules::minute))
    }

    @Test
    fun markersFollowTheStatusAndScoresPreferTheProvider() {
        val home30 = matchEvent(30, "Goal", teamId = 1)
        val away70 = matchEvent(70, "Goal", teamId = 2)
        val events = listOf(away70, matchEvent(45, "Card", extra = 2), home30)
        // No half-time score from the provider: the running score; full time: the provider's score.
        val finished = liveFixture(status = "FT", homeGoals = 2, awayGoals = 1, elapsed = 90)
        // The input is out of order and items sorts it. Half time falls after the 45+2′ card. Full
        // time shows the fixture's 2 - 1 although the listed goals add up to 1 - 1.
        assertEquals(listOf("30′", "45+2′", "HALF_TIME 1 - 0", "70′", "FULL_TIME 2 - 1"), TimelineRules.items(events, finished).text())
        // Only goals get running scores; the card has no entry.
        assertEquals(mapOf(TimelineRules.fingerprint(home30) to "1 - 0", TimelineRules.fingerprint(away70) to "1 - 1"), TimelineRules.runningScores(events, finished))

        val secondHalf = liveFixture(status = "2H", elapsed = 60).copy(halfTimeHome = 1, halfTimeAway = 0)
        // A half-time score from the provider is used when present. A match still in its second
        // half gets no full-time marker.
        assertEquals(listOf("45+2′", "HALF_TIME 1 - 0"), TimelineRules.items(events.subList(1, 2), secondHalf).text())
        // In the first half no marker appears yet.
        assertEquals(listOf("30′"), TimelineRules.items(listOf(home30), liveFixture(status = "1H", elapsed = 35)).text())
    }

    @Test
    fun shootoutGetsItsOwnMarkerAndDoesNotCount() {
        val kick = matchEvent(120, "Goal", "Penalty", comments = "Penalty Shootout")
        val events = listOf(
            matchEvent(20, "Goal"), matchEvent(80, "Goal", teamId = 2), matchEvent(100, "Goal"), matchEvent(115, "Goal", teamId = 2), kick,
        )
        val fixture = liveFixture(status = "PEN", homeGoals = 2, awayGoals = 2, elapsed = 120)
            .copy(halfTimeHome = 1, halfTimeAway = 0, fullTimeHome = 1, fullTimeAway = 1, penaltyHome = 4, penaltyAway = 3)
        // End of ninety and extra-time half time follow the goals before them, and extra-time half
        // time shows the running 2 - 1. The penalties marker comes before the shootout kick, and
        // full time closes with the fixture's 2 - 2.
        assertEquals(
            listOf(
                "20′", "HALF_TIME 1 - 0", "80′", "END_OF_NINETY 1 - 1", "100′", "EXTRA_TIME_HALF_TIME 2 - 1",
                "115′", "PENALTIES 4 - 3", "120′", "FULL_TIME 2 - 2",
            ),
            TimelineRules.items(events, fixture).text(),
        )
        // The shootout kick is left out of the running scores.
        assertNull(TimelineRules.runningScores(events, fixture)[TimelineRules.fingerprint(kick)])
        // Index 7 is the penalties marker, which stays even when the penalty score is missing.
        assertEquals("PENALTIES null", TimelineRules.items(events, fixture.copy(penaltyHome = null)).text()[7])
    }
}
