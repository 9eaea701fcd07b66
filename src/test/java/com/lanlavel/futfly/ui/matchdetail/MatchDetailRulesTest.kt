/*
 * Checks the rules behind the match header and the Overview tab: recent-form loading states, score
 * and status text, match phase, key events, player of the match, snapshot rows, league position,
 * unavailable players, and form and head-to-head lists. The fixtures and events come from the
 * shared builders liveFixture and matchEvent. Dates are taken relative to testKickoff so the
 * ordering checks do not depend on the real clock.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.matchdetail.MatchInsights
import com.lanlavel.futfly.data.matchdetail.MatchPlayer
import com.lanlavel.futfly.data.matchdetail.MatchPlayerTeam
import com.lanlavel.futfly.data.matchdetail.MatchStanding
import com.lanlavel.futfly.data.matchdetail.MatchStatistic
import com.lanlavel.futfly.data.matchdetail.MatchTeamStatistics
import com.lanlavel.futfly.data.matchdetail.MatchUnavailablePlayer
import com.lanlavel.futfly.liveFixture
import com.lanlavel.futfly.matchEvent
import com.lanlavel.futfly.testKickoff
import com.lanlavel.futfly.ui.matchdetail.MatchDetailRules.RecentFormState
import com.lanlavel.futfly.ui.matchdetail.MatchDetailRules.SnapshotRow
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The branches of [MatchDetailRules] the header and the Overview tab rest on. */
class MatchDetailRulesTest {
    /**
     * The rating is a string, so the player-of-the-match case can feed it blanks, dashes and zero.
     */
    private fun player(id: Int, name: String?, rating: String?) =
        MatchPlayer(id, name, null, rating, null, null, null, null, null, null, null, null)

    /**
     * Moves the kickoff by n whole days (86,400 s each); a negative n means earlier.
     */
    private fun days(n: Long) = testKickoff.plusSeconds(n * 86_400)

    @Test
    fun recentFormStatesKeepLoadedHistory() {
        val form = listOf(liveFixture(status = "FT"))
        val content = RecentFormState.Content(form)
        val refreshing = RecentFormState.Refreshing(form)
        val emptyRefresh = RecentFormState.Refreshing(emptyList())
        // Starting a refresh turns a failure into plain Loading, since there is no history to
        // keep. Content and Empty become Refreshing with their list (empty for Empty), and a
        // refresh already running stays as it is.
        mapOf(RecentFormState.Failed to RecentFormState.Loading, content to refreshing, RecentFormState.Empty to emptyRefresh, refreshing to refreshing)
            .forEach { (from, to) -> assertEquals(to, MatchDetailRules.beginRecentFormRefresh(from)) }
        // A failure during Loading becomes Failed. Empty and Content are left as they are. A
        // failed refresh falls back to Content with the list it held, or to Empty when that list
        // was empty, so loaded history is never lost.
        mapOf(RecentFormState.Loading to RecentFormState.Failed, RecentFormState.Empty to RecentFormState.Empty, content to content, refreshing to content, emptyRefresh to RecentFormState.Empty)
            .forEach { (from, to) -> assertEquals(to, MatchDetailRules.recentFormFailure(from)) }

        // Hidden while both states are Idle, and shown once the second state is Loading.
        assertFalse(MatchDetailRules.shouldShowRecentForm(RecentFormState.Idle, RecentFormState.Idle))
        assertTrue(MatchDetailRules.shouldShowRecentForm(RecentFormState.Idle, RecentFormState.Loading))
    }

    @Test
    fun headerStatusAndPhase() {
        // The kickoff time is formatted in the default zone, so the zone is pinned to UTC for the
        // assertion and restored in finally so later tests see the original zone. "12:00" means
        // testKickoff reads noon in UTC.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            assertEquals("12:00", MatchDetailRules.primary(liveFixture(status = "NS")))
        } finally {
            TimeZone.setDefault(zone)
        }
        // A finished match shows its score; a live match without goals shows dashes for both
        // sides.
        assertEquals("2 - 1", MatchDetailRules.primary(liveFixture(status = "FT", homeGoals = 2, awayGoals = 1)))
        assertEquals("– - –", MatchDetailRules.primary(liveFixture(status = "1H")))
        // A live status shows the elapsed minute with a prime mark, and a finished match shows its
        // short code.
        assertEquals("67′", MatchDetailRules.status(liveFixture(status = "2H", elapsed = 67)))
        assertEquals("FT", MatchDetailRules.status(liveFixture(status = "FT")))

        // AET counts as finished. A postponed match still refreshes, but a finished one does not.
        assertTrue(MatchDetailRules.isFinished(liveFixture(status = "AET")))
        assertFalse(MatchDetailRules.isFinished(liveFixture(status = "2H")))
        assertTrue(MatchDetailRules.shouldRefresh(liveFixture(status = "PST")))
        assertFalse(MatchDetailRules.shouldRefresh(liveFixture(status = "FT", elapsed = 90)))

        // A match still marked NS counts as started once any event exists.
        assertFalse(MatchDetailRules.hasStarted(liveFixture(status = "NS"), emptyList()))
        assertTrue(MatchDetailRules.hasStarted(liveFixture(status = "NS"), listOf(matchEvent(3, "Goal"))))
        assertTrue(MatchDetailRules.hasStarted(liveFixture(status = "HT"), emptyList()))

        // TBD loads the preview. An NS fixture that already carries a home goal count, even 0,
        // does not.
        assertTrue(MatchDetailRules.shouldLoadPreview(liveFixture(status = "TBD")))
        assertFalse(MatchDetailRules.shouldLoadPreview(liveFixture(status = "NS", homeGoals = 0)))
    }

    @Test
    fun overviewKeyEventsAndPlayerOfTheMatch() {
        val events = listOf(
            matchEvent(45, "Goal", "Normal Goal", extra = 2),
            matchEvent(12, "Card", "Yellow Card"),
            matchEvent(45, "Card", "Second Yellow card"),
            matchEvent(30, "Goal", "Missed Penalty", teamId = 2),
            matchEvent(30, "Goal", "Normal Goal", teamId = 1),
            matchEvent(60, "subst", "Substitution 1"),
        )
        // The substitution and the plain yellow card are left out. The second yellow shows as a
        // red card, and the missed penalty is kept. The two 30th-minute events come out team 1
        // first although listed second, and the 45+2 goal follows the 45th-minute card.
        val kept = MatchDetailRules.overviewEvents(events)
        assertEquals(listOf("30-1", "30-2", "45-1", "45-1"), kept.map { "${it.elapsed}-${it.teamId}" })
        assertEquals(listOf(EventKind.GOAL, EventKind.PENALTY_MISS, EventKind.RED_CARD, EventKind.GOAL), kept.map(MatchDetailRules::eventKind))

        // The 9.9 belongs to a blank name and is skipped, "–" and null are not ratings, so the
        // away player's 8.1 beats 7.5.
        val home = MatchPlayerTeam(1, "Home", null, listOf(player(10, "A", "7.5"), player(11, " ", "9.9"), player(12, "C", "–")))
        val away = MatchPlayerTeam(2, "Away", null, listOf(player(20, "B", "8.1"), player(21, "D", null)))
        assertEquals(away to away.players[0], MatchDetailRules.playerOfTheMatch(listOf(home, away)))
        // A rating of "0" does not make a player of the match.
        assertNull(MatchDetailRules.playerOfTheMatch(listOf(away.copy(players = listOf(player(21, "D", "0"))))))
    }

    @Test
    fun snapshotInsightsAndUnavailable() {
        fun stats(team: Int, vararg values: Pair<String, String?>) =
            MatchTeamStatistics(team, values.map { (type, value) -> MatchStatistic(type, value) })
        // Team 2 is listed first, yet home values land on the left. Rows follow a fixed order
        // (possession, shots, corners) whatever the input order. Fouls are not a snapshot row, and
        // saves, null for home and absent for away, give no row. Corners keep a row with a null
        // away value, because home has one.
        val statistics = listOf(
            stats(2, "Total Shots" to "7", "Ball Possession" to "45%"),
            stats(1, "Fouls" to "8", "Total Shots" to "10", "Corner Kicks" to "5", "Ball Possession" to "55%", "Goalkeeper Saves" to null),
        )
        assertEquals(
            listOf(SnapshotRow("Ball Possession", "55%", "45%"), SnapshotRow("Total Shots", "10", "7"), SnapshotRow("Corner Kicks", "5", null)),
            MatchDetailRules.snapshotRows(liveFixture(), statistics),
        )

        fun insights(blocked: Boolean, standing: MatchStanding?) = MatchInsights(blocked, null, standing, emptyList(), emptyList())
        // No insights, a standing with both fields null, or a blocked flag (even with values) all
        // give false; the second field alone is enough for true.
        assertFalse(MatchDetailRules.hasLeaguePosition(null))
        assertFalse(MatchDetailRules.hasLeaguePosition(insights(false, MatchStanding(null, null))))
        assertFalse(MatchDetailRules.hasLeaguePosition(insights(true, MatchStanding(3, 40))))
        assertTrue(MatchDetailRules.hasLeaguePosition(insights(false, MatchStanding(null, 40))))

        val injured = MatchUnavailablePlayer(7, "Seven", null, "Injury")
        // The second entry repeats id 7 with the same detail and is dropped despite its new name.
        // The third has a different detail and is kept.
        val unavailable = listOf(injured, injured.copy(name = "Again"), injured.copy(detail = "Suspended"))
        assertEquals(listOf("Injury", "Suspended"), MatchDetailRules.unavailableForTeam(unavailable).map { it.detail })
    }

    @Test
    fun recentFormAndHeadToHeadPreview() {
        // Six fixtures in shuffled kickoff order yield five letters, so one falls out. For team 1,
        // id 1 is a 2-1 loss away, id 2 a 1-1 draw and id 5 a 3-0 home win.
        val form = listOf(
            liveFixture(id = 6, status = "FT", homeGoals = 4, awayGoals = 0, kickoff = days(-28)),
            liveFixture(id = 3, status = "FT", homeGoals = 0, awayGoals = 2, kickoff = days(-7)),
            liveFixture(id = 1, status = "FT", homeGoals = 2, awayGoals = 1, kickoff = days(-21), homeId = 5, awayId = 1),
            liveFixture(id = 2, status = "FT", homeGoals = 1, awayGoals = 1, kickoff = days(-14), homeId = 1, awayId = 6),
            liveFixture(id = 4, status = "PST", kickoff = days(-3), homeId = 8, awayId = 1),
            liveFixture(id = 5, status = "FT", homeGoals = 3, awayGoals = 0, kickoff = days(-1), homeId = 1, awayId = 9),
        )
        assertEquals(listOf("L", "D", "L", "D", "W"), MatchDetailRules.recentForm(form, teamID = 1))

        // Id 5 is appended twice but returned once. Only the two latest kickoffs (days -1 and -3)
        // come back, newest first.
        assertEquals(listOf(5, 4), MatchDetailRules.h2hPreview(form + form[5]).map { it.id })
    }
}
