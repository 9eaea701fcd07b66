/*
 * Checks when TeamComparisonRules lets the comparison card load, and how two teams' figures become
 * metric rows. Rows are printed as "metric:home|away", so each metric index and both side values
 * show in one list.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.matchdetail.MatchTeamComparison
import com.lanlavel.futfly.liveFixture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The branches of [TeamComparisonRules] the Overview's comparison card rests on: when it loads and which rows show. */
class TeamComparisonRulesTest {
    @Test
    fun loadsOnlyForAnUnplayedLeagueMatchOfTwoTeams() {
        // Only a not-started fixture passes. A running match, the same team on both sides, a team
        // id of 0 or a missing season each block loading.
        assertTrue(TeamComparisonRules.eligible(liveFixture(status = "NS")))
        assertFalse(TeamComparisonRules.eligible(liveFixture(status = "1H", elapsed = 5)))
        assertFalse(TeamComparisonRules.eligible(liveFixture(homeId = 4, awayId = 4)))
        assertFalse(TeamComparisonRules.eligible(liveFixture(homeId = 0)))
        assertFalse(TeamComparisonRules.eligible(liveFixture(season = null)))
    }

    @Test
    fun rowsNeedBothTeamsAndSkipEmptyMetrics() {
        val home = MatchTeamComparison(15, 7, 4, 4, 5, null, goalsPerMatch = "1.6", concededPerMatch = "-")
        // Away's blank goalsPerMatch and home's "-" concededPerMatch count as no value, so metric
        // 6 drops out and metric 5 keeps only the home side. The 47% matches 7 of 15 rounded, and
        // the away zeros leave that cell null.
        val away = MatchTeamComparison(0, 0, 0, 0, 2, null, goalsPerMatch = " ", concededPerMatch = null)
        // Metric 4 is the win percentage; 6 and 8 have no value on either side.
        assertEquals(
            listOf("0:15|0", "1:7|0", "2:4|0", "3:4|0", "4:47%|null", "5:1.6|null", "7:5|2"),
            TeamComparisonRules.rows(home, away).map { "${it.metric}:${it.home}|${it.away}" },
        )
        // Without the away figures no row is built at all, not even home-only rows.
        assertEquals(emptyList<TeamComparisonRules.Row>(), TeamComparisonRules.rows(home, null))

        // A failed reload keeps the old comparison, while a success replaces it.
        assertEquals(home, TeamComparisonRules.preserve(home, Result.failure(IllegalStateException())))
        assertEquals(away, TeamComparisonRules.preserve(home, Result.success(away)))
    }
}
