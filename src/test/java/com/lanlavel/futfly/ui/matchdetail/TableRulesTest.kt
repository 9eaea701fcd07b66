/*
 * Checks TableRules against a fixture between teams 1 and 2: raw standings are cleaned into
 * groups, one group is picked for the match, row cells are formatted, a failed reload keeps the
 * old standings, and some fixtures get a reason instead of a table. Each check compares a whole
 * output list or value, so order matters as much as content.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.matchdetail.MatchStandingRow
import com.lanlavel.futfly.liveFixture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The branches of [TableRules] the Table tab rests on: clean groups, the group shown, cells, failures and support. */
class TableRulesTest {
    private val fixture = liveFixture(homeId = 1, awayId = 2)

    /**
     * Sets rank, team id and name. The four trailing nulls leave the other row fields empty, and
     * each test fills them in with copy where it needs them.
     */
    private fun row(id: Int, rank: Int?, name: String = "Team $id") = MatchStandingRow(rank, id, name, null, null, null, null)

    /**
     * Each id doubles as its rank, so the rows stay in the order the ids are given.
     */
    private fun group(index: Int, vararg ids: Int) = TableRules.Group(index, ids.map { row(it, it) })

    @Test
    fun groupsAreCleanedAndTheMatchGroupIsShown() {
        val source = listOf(
            emptyList(),
            listOf(row(5, 2), row(1, null), row(3, 1), row(3, 1, "Again"), row(0, 4), row(9, 5, " ")),
        )
        // The empty first list yields no group, while the kept group keeps its source index 1.
        // Team 0, the second row for team 3 and team 9 with a blank name drop out. The rest sorts
        // by rank with the unranked team 1 last, giving 3, 5, 1.
        val groups = TableRules.groups(source, fixture)
        assertEquals(listOf(1), groups.map { it.index })
        assertEquals(listOf(3, 5, 1), groups.single().rows.map { it.teamID })

        val homeOnly = group(0, 1, 7)
        val both = group(1, 2, 1)
        val awayOnly = group(2, 2, 8)
        val neither = group(3, 9)
        // The preference runs from both teams, to home only, to away only, whatever the list
        // order. A group holding neither team is returned only when it is all there is.
        assertEquals(both, TableRules.selected(listOf(homeOnly, awayOnly, both), fixture))
        assertEquals(homeOnly, TableRules.selected(listOf(awayOnly, homeOnly), fixture))
        assertEquals(awayOnly, TableRules.selected(listOf(neither, awayOnly), fixture))
        assertEquals(neither, TableRules.selected(listOf(neither), fixture))
        assertNull(TableRules.selected(emptyList(), fixture))
    }

    @Test
    fun cellsFailuresAndSupport() {
        val full = row(1, 3).copy(played = 10, goalDifference = 5, points = 22, wins = 7, draws = 1, losses = 2)
        val bare = row(4, null)
        assertEquals(listOf("3", "10", "7-1-2", "+5", "22"), listOf(TableRules.rank(full), TableRules.played(full), TableRules.record(full), TableRules.goalDifference(full), TableRules.points(full)))
        // Missing values show an em dash. A record with losses missing shows a single en dash even
        // though wins and draws are set.
        assertEquals(listOf("—", "—", "–", "—", "—"), listOf(TableRules.rank(bare), TableRules.played(bare), TableRules.record(bare.copy(wins = 1, draws = 0)), TableRules.goalDifference(bare), TableRules.points(bare)))
        assertEquals("-2", TableRules.goalDifference(bare.copy(goalDifference = -2)))
        assertTrue(TableRules.highlighted(full, fixture))
        assertFalse(TableRules.highlighted(bare, fixture))

        val previous = listOf(listOf(full))
        // A failed reload keeps the previous standings, while a successful empty answer replaces
        // them.
        assertEquals(previous, TableRules.preserve(previous, Result.failure(IllegalStateException())))
        assertEquals(emptyList<List<MatchStandingRow>>(), TableRules.preserve(previous, Result.success(emptyList())))

        assertTrue(TableRules.supported(fixture))
        val knockout = liveFixture(round = "Quarter-finals")
        assertFalse(TableRules.supported(knockout))
        assertEquals(TableRules.Unsupported.KNOCKOUT, TableRules.unsupportedReason(knockout))
        val noSeason = liveFixture(season = null)
        assertFalse(TableRules.supported(noSeason))
        assertEquals(TableRules.Unsupported.NO_SEASON, TableRules.unsupportedReason(noSeason))
    }
}
