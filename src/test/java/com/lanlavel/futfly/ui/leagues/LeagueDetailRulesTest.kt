/*
 * Exercises LeagueDetailRules directly, with hand-built rows and fixtures placed around a fixed
 * now and no screen involved.
 */
package com.lanlavel.futfly.ui.leagues

import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.live.LiveLeague
import com.lanlavel.futfly.data.live.LiveTeam
import com.lanlavel.futfly.data.matchdetail.MatchStandingRow
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test

/** The branches of [LeagueDetailRules] the screen relies on: row order, season text and the default round. */
class LeagueDetailRulesTest {
    private val now = Instant.parse("2026-03-10T12:00:00Z")

    /**
     * Only the rank and the team id vary; the name comes from the id and the rest is null.
     */
    private fun row(rank: Int?, id: Int) = MatchStandingRow(rank, id, "Team $id", null, null, null, null)

    private fun fixture(id: Int, round: String, status: String, daysFromNow: Long) = LiveFixture(
        id, now.plusSeconds(daysFromNow * 86_400), status, null, null,
        LiveLeague(39, "Premier League", "England", round, null, 2025), LiveTeam(1, "A", null), LiveTeam(2, "B", null), null, null,
    )

    @Test
    fun rowsSeasonsAndDefaultRound() {
        // Ranked rows come first in rank order and the unranked team 1 goes last, so ranks null,
        // 2, 1 give team ids 2, 3, 1.
        assertEquals(listOf(2, 3, 1), LeagueDetailRules.orderedRows(listOf(row(null, 1), row(2, 3), row(1, 2))).map { it.teamID })

        val league = LeagueDetailLeague(39, "Premier League", "England", null, 2025, false)
        // For season 2025 with calendar false and previous true, the text is the span 2024-25;
        // with calendar true and previous false, it is just 2025.
        assertEquals("2024-25", LeagueDetailRules.seasonText(league, previous = true))
        assertEquals("2025", LeagueDetailRules.seasonText(league.copy(calendar = true), previous = false))

        val finished = fixture(1, "Round 1", "FT", -7)
        val upcoming = fixture(2, "Round 3", "NS", 7)
        val rounds = LeagueDetailRules.rounds(listOf(upcoming, finished))
        // While the Round 3 match is still a week away, that round is selected; when only the
        // finished Round 1 exists, Round 1 is selected.
        assertEquals("Round 3", LeagueDetailRules.selectedRound(rounds, now))
        assertEquals("Round 1", LeagueDetailRules.selectedRound(LeagueDetailRules.rounds(listOf(finished)), now))
    }
}
