/*
 * Checks the rules behind the Players tab. teams() merges player stats with lineups, events and
 * the fixture into ordered teams with starters and substitutes. leaders() picks standout players
 * from that output. expanded() turns one player's stats into ratios and grouped detail rows. A
 * single fixture with home id 1 and away id 2 is shared by every test.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.matchdetail.MatchLineup
import com.lanlavel.futfly.data.matchdetail.MatchLineupPlayer
import com.lanlavel.futfly.data.matchdetail.MatchPlayer
import com.lanlavel.futfly.data.matchdetail.MatchPlayerTeam
import com.lanlavel.futfly.liveFixture
import com.lanlavel.futfly.matchEvent
import com.lanlavel.futfly.ui.matchdetail.PlayersRules.AnalyticsSection
import com.lanlavel.futfly.ui.matchdetail.PlayersRules.DetailGroup
import com.lanlavel.futfly.ui.matchdetail.PlayersRules.DetailMetric
import com.lanlavel.futfly.ui.matchdetail.PlayersRules.Leader
import com.lanlavel.futfly.ui.matchdetail.PlayersRules.Metric
import com.lanlavel.futfly.ui.matchdetail.PlayersRules.Ratio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The branches of [PlayersRules] the Players tab rests on: team and player order, substitutes, leaders and analytics. */
class PlayersRulesTest {
    private val fixture = liveFixture(homeId = 1, awayId = 2)

    private fun mp(id: Int, number: Int? = null, rating: String? = null, goals: Int? = null, assists: Int? = null, keyPasses: Int? = null) =
        MatchPlayer(id, "P$id", null, rating, null, null, goals, assists, null, null, null, null, number = number, keyPasses = keyPasses)

    private fun lp(id: Int) = MatchLineupPlayer(id, "P$id", null, null, null, null)

    /**
     * Sends the players through teams() with one home team and no lineups or events, so leaders()
     * sees players shaped as the tab gets them.
     */
    private fun players(vararg items: MatchPlayer) =
        PlayersRules.teams(listOf(MatchPlayerTeam(1, "Home", null, items.toList())), emptyList(), emptyList(), fixture).single().players

    @Test
    fun teamsHomeFirstStartersInLineupOrderAndSubstitutes() {
        // The list holds a repeat of id 10 and an id 0; neither appears among the starters or
        // substitutes below.
        val home = MatchPlayerTeam(
            1, "Home", null,
            listOf(mp(10, number = 9), mp(13, number = 20).copy(substitute = true), mp(12, number = 14), mp(11, number = 1), mp(0), mp(10)),
        )
        // Team 3 is listed first and the home team twice.
        val source = listOf(MatchPlayerTeam(3, "Other", null, emptyList()), MatchPlayerTeam(2, "Away", null, listOf(mp(20))), home, home)
        val lineups = listOf(
            MatchLineup(1, "Home", null, "4-3-3", listOf(lp(11), lp(10)), listOf(lp(12)), null),
            MatchLineup(2, "Away", null, " ", listOf(lp(20)), emptyList(), null),
        )
        // The card has player id 10 but team 2, so it does not attach to home player 10.
        val events = listOf(matchEvent(30, "Goal", "Normal Goal", teamId = 1, playerId = 10), matchEvent(40, "Card", "Yellow Card", teamId = 2, playerId = 10))
        val teams = PlayersRules.teams(source, lineups, events, fixture)

        // Home comes first, then away, then the rest, and the repeated home team is kept once.
        assertEquals(listOf(1, 2, 3), teams.map { it.source.teamId })
        // A blank formation counts as none, as does a team with no lineup.
        assertEquals(listOf("4-3-3", null, null), teams.map { it.formation })
        // Starters follow the lineup's order, 11 then 10, not the stats list's order.
        assertEquals(listOf(11, 10), teams[0].starters.map { it.item.id })
        // Player 12 is a substitute through the lineup and player 13 through its flag; the lineup
        // one comes first.
        assertEquals(listOf(12, 13), teams[0].substitutes.map { it.item.id })
        assertEquals(listOf(LineupsRules.Badge.GOAL), teams[0].starters[1].summary.badges)
        assertFalse(PlayersRules.empty(teams))
        // Only the player-less team 3 remains after the drop, so the result counts as empty.
        assertTrue(PlayersRules.empty(teams.drop(2)))
    }

    @Test
    fun leadersArePickedOncePerPlayer() {
        val all = players(
            mp(1, rating = "8.0", goals = 3, keyPasses = 5),
            mp(2, rating = "7.0", goals = 1, assists = 1),
            mp(3, keyPasses = 2),
            mp(4, rating = "11", goals = 0),
        )
        // Each player leads at most once. Player 1 takes rating with 8.0, as "11" is not chosen.
        // Contributions then skip player 1's 3 goals for player 2 (1 + 1), and key passes skip
        // player 1's 5 for player 3's 2.
        val leaders = PlayersRules.leaders(all)
        assertEquals(listOf(Leader.RATING, Leader.CONTRIBUTIONS, Leader.KEY_PASSES), leaders.map { it.kind })
        assertEquals(listOf(1, 2, 3), leaders.map { it.player.item.id })
        // Player 4 alone, rated "11" with 0 goals, leads nothing.
        assertEquals(emptyList<PlayersRules.MatchLeader>(), PlayersRules.leaders(all.takeLast(1)))
    }

    @Test
    fun expandedAnalyticsRatiosAndSections() {
        val outfield = mp(5, goals = 1).copy(
            shotsOn = 2, shotsTotal = 4, passAccuracy = "85", duelsWon = 5, duelsTotal = 3, tackles = 2, foulsCommitted = 1,
        )
        val analytics = PlayersRules.expanded(outfield)
        // Pass accuracy "85" reads as 85 of 100, and 2 of 4 shots on target is 50%. Duels (5 won
        // of 3) get no ratio and show only as raw text below.
        assertEquals(listOf(Ratio(Metric.PASSES, 85, 100), Ratio(Metric.ON_TARGET, 2, 4)), analytics.ratios)
        assertEquals(50, analytics.ratios[1].percent)
        // Goals and shots form the attacking group. Defence and discipline values share one merged
        // group, with duels last.
        assertEquals(
            listOf(
                DetailGroup(AnalyticsSection.ATTACKING, listOf(DetailMetric(Metric.GOALS, "1"), DetailMetric(Metric.SHOTS, "4"))),
                DetailGroup(
                    AnalyticsSection.DEFENCE_DISCIPLINE,
                    listOf(DetailMetric(Metric.TACKLES, "2"), DetailMetric(Metric.FOULS_COMMITTED, "1"), DetailMetric(Metric.DUELS, "5 / 3")),
                ),
            ),
            analytics.details,
        )
        // Alone, defence and discipline keep their own sections; a zero yellow count still counts
        // as a value. A player with no stats gets nothing.
        assertEquals(listOf(AnalyticsSection.DEFENCE), PlayersRules.expanded(mp(6).copy(tackles = 1)).details.map { it.section })
        assertEquals(listOf(AnalyticsSection.DISCIPLINE), PlayersRules.expanded(mp(6).copy(yellowCards = 0)).details.map { it.section })
        assertEquals(PlayersRules.ExpandedAnalytics(emptyList(), emptyList()), PlayersRules.expanded(mp(6)))

        // Position "G" gives a goalkeeping group, and the card moves under distribution and
        // discipline.
        val keeper = mp(1).copy(position = "G", saves = 3, conceded = 1, yellowCards = 1)
        assertEquals(
            listOf(
                DetailGroup(AnalyticsSection.GOALKEEPING, listOf(DetailMetric(Metric.SAVES, "3"), DetailMetric(Metric.CONCEDED, "1"))),
                DetailGroup(AnalyticsSection.DISTRIBUTION_DISCIPLINE, listOf(DetailMetric(Metric.YELLOW_CARDS, "1"))),
            ),
            PlayersRules.expanded(keeper).details,
        )

        // Added time is ignored, so "90+3′" reads as 90. A missing minute gives the largest Int,
        // which sorts after every real minute.
        assertEquals(listOf(67, 90, Int.MAX_VALUE), listOf("67′", "90+3′", null).map(PlayersRules::substitutionMinute))
    }
}
