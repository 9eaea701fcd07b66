/*
 * Checks the rules behind the Overview's league table card: which fixtures get a table, how rows
 * are ordered and which are highlighted, and that a failed reload keeps the rows already shown.
 * row() builds a standing row from a team id and an optional rank.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.matchdetail.MatchStandingRow
import com.lanlavel.futfly.liveFixture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The branches of [TablePreviewRules] the Overview's table card rests on: eligibility, row order and failures. */
class TablePreviewRulesTest {
    private fun row(id: Int, rank: Int?) = MatchStandingRow(rank, id, "Team $id", null, null, null, null)

    @Test
    fun onlyLeagueRoundsWithASeasonGetATable() {
        // League rounds and a missing round qualify, but knockout round names do not; a season or
        // league id of 0 does not either.
        assertTrue(TablePreviewRules.eligible(liveFixture(round = "Regular Season - 10")))
        assertTrue(TablePreviewRules.eligible(liveFixture(round = null)))
        listOf("Round of 16", "Semi-finals").forEach { round ->
            assertFalse(round, TablePreviewRules.eligible(liveFixture(round = round)))
        }
        assertFalse(TablePreviewRules.eligible(liveFixture(season = 0)))
        val noLeague = liveFixture()
        assertFalse(TablePreviewRules.eligible(noLeague.copy(league = noLeague.league.copy(id = 0))))
    }

    @Test
    fun rowsRankedFirstHighlightedAndKeptOnFailure() {
        val rows = listOf(row(8, null), row(5, 2), row(3, null), row(2, 1), row(5, 2))
        // Ranked rows come first by rank, and the repeated team 5 is kept once. Unranked rows
        // follow, 3 before 8 though listed after it.
        assertEquals(listOf(2, 5, 3, 8), TablePreviewRules.rows(rows).map { it.teamID })
        assertEquals("—", TablePreviewRules.rankText(null))

        val fixture = liveFixture(homeId = 1, awayId = 2)
        // Team 2 is the away side, so it is highlighted; team 5 plays in neither slot.
        assertTrue(TablePreviewRules.highlighted(row(2, 1), fixture))
        assertFalse(TablePreviewRules.highlighted(row(5, 2), fixture))

        val previous = listOf(row(1, 1))
        // On failure the previous rows stay. On success the new list is returned as given, repeats
        // included.
        assertEquals(previous, TablePreviewRules.preserve(previous, Result.failure(RuntimeException())))
        assertEquals(rows, TablePreviewRules.preserve(previous, Result.success(rows)))
    }
}
