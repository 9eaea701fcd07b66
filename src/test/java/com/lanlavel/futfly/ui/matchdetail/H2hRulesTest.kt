/*
 * Builds past meetings of teams 1 and 2 around the selected fixture 100 and checks
 * H2hRules.presentation. The checks cover which games count, the newest-first order and the limit,
 * each meeting's Result seen from team 1, and the totals. The left side is team 1, the home side
 * of the selected fixture.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.liveFixture
import com.lanlavel.futfly.testKickoff
import com.lanlavel.futfly.ui.matchdetail.H2hRules.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The branches of [H2hRules] the H2H tab rests on: which meetings count, their order and limit, and who won them. */
class H2hRulesTest {
    private val selected = liveFixture(id = 100, homeId = 1, awayId = 2)

    /**
     * daysAgo counts back from testKickoff, so a negative value places the game in the future.
     */
    private fun played(id: Int, daysAgo: Long, homeId: Int, awayId: Int, home: Int?, away: Int?, status: String = "FT") =
        liveFixture(id, status, home, away, kickoff = testKickoff.minusSeconds(daysAgo * 86_400), homeId = homeId, awayId = awayId)

    @Test
    fun keepsEarlierFinishedMeetingsNewestFirst() {
        val reversed = played(1, 30, homeId = 2, awayId = 1, home = 2, away = 0)
        val draw = played(2, 60, homeId = 1, awayId = 2, home = 1, away = 1)
        val fixtures = listOf(
            draw, reversed, draw,
            played(7, 30, homeId = 1, awayId = 2, home = 3, away = 1),
            played(3, -10, homeId = 1, awayId = 2, home = 1, away = 0),
            played(4, 5, homeId = 1, awayId = 2, home = null, away = null, status = "NS"),
            played(5, 5, homeId = 1, awayId = 3, home = 1, away = 0),
            played(6, 5, homeId = 1, awayId = 2, home = null, away = null, status = "CANC"),
            selected.copy(statusShort = "FT", homeGoals = 1, awayGoals = 0),
        )
        val summary = H2hRules.presentation(fixtures, selected)
        // Only 7, 1 and 2 remain: the second draw is gone, and so are the future 3, the
        // not-started 4, the game against team 3, the cancelled 6 and the selected fixture itself.
        // 7 and 1 share a date, and 7 comes first.
        assertEquals(listOf(7, 1, 2), summary.meetings.map { it.fixture.id })
        assertEquals(listOf(Result.LEFT_WIN, Result.RIGHT_WIN, Result.DRAW), summary.meetings.map { it.result })
        assertFalse(summary.meetings[1].leftWasHome)
        // Team 1 has one win, one draw and one loss, with 3+0+1 = 4 goals for and 1+2+1 = 4
        // against.
        assertEquals(listOf(1, 1, 1, 4, 4), listOf(summary.leftWins, summary.draws, summary.rightWins, summary.leftGoals, summary.rightGoals))
        assertEquals(listOf(7, 1), H2hRules.presentation(fixtures, selected, limit = 2).meetings.map { it.fixture.id })
    }

    @Test
    fun shootoutDecidesOnlyWhenBothScoresDiffer() {
        val fixtures = listOf(
            played(1, 10, homeId = 2, awayId = 1, home = 1, away = 1, status = "PEN").copy(penaltyHome = 4, penaltyAway = 3),
            played(2, 20, homeId = 1, awayId = 2, home = 0, away = 0, status = "PEN").copy(penaltyHome = 0, penaltyAway = 0),
            played(3, 30, homeId = 1, awayId = 2, home = 2, away = 1, status = "AET"),
        )
        val (shootout, level, extraTime) = H2hRules.presentation(fixtures, selected).meetings
        // Team 2 hosted the shootout and won it 4-3, so it is a right win with team 1's penalties
        // as 3. A 0-0 shootout stays a draw, and the 2-1 AET game is team 1's win after extra
        // time.
        assertEquals(Result.RIGHT_WIN, shootout.result)
        assertEquals(3 to 4, shootout.leftPenaltyScore to shootout.rightPenaltyScore)
        assertTrue(shootout.hasPenaltyShootoutResult)
        assertEquals(Result.DRAW, level.result)
        assertFalse(level.hasPenaltyShootoutResult)
        assertEquals(Result.LEFT_WIN, extraTime.result)
        assertTrue(extraTime.isAfterExtraTime && !shootout.isAfterExtraTime)
    }
}
