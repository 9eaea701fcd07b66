/*
 * Checks the pure rules behind the Lineups tab by giving them small hand-built lineups, players
 * and events and comparing what comes back. The helpers player() and lineup() fill only the fields
 * a case needs and leave the rest null or empty. No state is shared between tests, so each case
 * reads on its own.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.matchdetail.MatchEvent
import com.lanlavel.futfly.data.matchdetail.MatchLineup
import com.lanlavel.futfly.data.matchdetail.MatchLineupPlayer
import com.lanlavel.futfly.liveFixture
import com.lanlavel.futfly.matchEvent
import com.lanlavel.futfly.ui.matchdetail.LineupsRules.Badge
import com.lanlavel.futfly.ui.matchdetail.LineupsRules.Grid
import com.lanlavel.futfly.ui.matchdetail.LineupsRules.Position
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The branches of [LineupsRules] the Lineups tab rests on: grid, positions, team order, the pitch and event badges. */
class LineupsRulesTest {
    /**
     * The default name "P$id" becomes "Pnull" when the id is null, which the dedupe case below
     * relies on.
     */
    private fun player(id: Int?, name: String = "P$id", grid: String? = null, position: String? = null, number: Int? = null) =
        MatchLineupPlayer(id, name, number, position, grid, null)

    private fun lineup(teamID: Int) = MatchLineup(teamID, "Team $teamID", null, null, emptyList(), emptyList(), null)

    @Test
    fun gridAndPositionCodes() {
        // A grid is two numbers split by a colon, and spaces around either number are allowed.
        assertEquals(Grid(2, 3), LineupsRules.grid("2:3"))
        assertEquals(Grid(1, 1), LineupsRules.grid(" 1 : 1 "))
        // Null input, a zero part, a missing colon and non-numbers all give no grid; the input is
        // passed as the assertion message so a failure names its case.
        listOf(null, "0:1", "4", "a:b").forEach { assertNull(it, LineupsRules.grid(it)) }
        // Case does not matter ("df" is a defender), both "F" and "A" mean forward, and any other
        // code falls to OTHER.
        assertEquals(
            listOf(Position.GOALKEEPER, Position.DEFENDER, Position.MIDFIELDER, Position.FORWARD, Position.FORWARD, Position.OTHER),
            listOf("G", "df", "M", "F", "A", "Sub").map(LineupsRules::position),
        )
    }

    @Test
    fun teamsHomeFirstAndPlayersWithoutRepeats() {
        val fixture = liveFixture(homeId = 1, awayId = 2)
        // Home id 1 comes first, away id 2 second, and the other team after them; the second
        // lineup for team 1 ("Again") is dropped, so the first one wins.
        val ordered = LineupsRules.ordered(listOf(lineup(9), lineup(2), lineup(1), lineup(1).copy(teamName = "Again")), fixture)
        assertEquals(listOf("Team 1", "Team 2", "Team 9"), ordered.map { it.teamName })

        // The second player with id 7 is dropped. A null id and id 0 both count as no id, and
        // those players are matched by name (case aside) and number. "ANN" 4 repeats "Ann" 4 and
        // is dropped, while "Ann" 5 is kept.
        val players = listOf(player(7), player(7, "Seven again"), player(null, "Ann", number = 4), player(0, "ANN", number = 4), player(null, "Ann", number = 5))
        assertEquals(listOf("P7null", "Ann4", "Ann5"), LineupsRules.players(players).map { it.name + it.number })

        // True only when the first argument is set, the status is NS in any case, and no lineups
        // exist yet.
        assertTrue(LineupsRules.shouldRevalidateEmpty(true, liveFixture(status = "ns"), emptyList()))
        assertFalse(LineupsRules.shouldRevalidateEmpty(false, liveFixture(status = "NS"), emptyList()))
        assertFalse(LineupsRules.shouldRevalidateEmpty(true, liveFixture(status = "FT"), emptyList()))
        assertFalse(LineupsRules.shouldRevalidateEmpty(true, liveFixture(status = "NS"), listOf(lineup(1))))
    }

    @Test
    fun pitchNeedsTenPlacedPlayersAndEstimatesTheRest() {
        // Gives each player a distinct cell: player 1 gets 1:1, player 2 gets (4/3):(4%3+1) = 1:2,
        // and player 11 gets 4:2.
        val gridded = (1..11).map { player(it, grid = "${(it + 2) / 3}:${(it + 2) % 3 + 1}") }
        val positionsOnly = (1..11).map { player(it, position = "D") }
        assertTrue(LineupsRules.shouldRenderPitch(gridded))
        assertFalse(LineupsRules.usesEstimatedPositions(gridded))
        assertTrue(LineupsRules.shouldRenderPitch(positionsOnly))
        assertTrue(LineupsRules.usesEstimatedPositions(positionsOnly))
        // Eleven placed players render, but nine do not.
        assertFalse(LineupsRules.shouldRenderPitch(gridded.take(9)))

        // Players with a grid keep it. The rest are placed in the first free column of their line:
        // D goes to 2:3 after 2:1 and 2:2, F to 5:2 beside 5:1, M to 4:1, the player without a
        // position to 4:2 after M, and G to 1:2 because 1:1 is taken.
        val placed = LineupsRules.positioned(
            listOf(player(1, grid = "1:1"), player(2, grid = "2:1"), player(3, grid = "2:2"), player(4, grid = "5:1")) +
                listOf(player(5, position = "D"), player(6, position = "F"), player(7, position = "M"), player(8), player(9, position = "G")),
        )
        assertEquals(
            listOf(Grid(1, 1), Grid(2, 1), Grid(2, 2), Grid(5, 1), Grid(2, 3), Grid(5, 2), Grid(4, 1), Grid(4, 2), Grid(1, 2)),
            placed.map { it.second },
        )
        // With no grid anywhere, the four lines take rows 1 to 4 with forwards in row 4. All four
        // players share id 1 and all are still placed, so this call does not drop repeats.
        assertEquals(listOf(Grid(1, 1), Grid(2, 1), Grid(4, 1), Grid(3, 1)), LineupsRules.positioned(listOf("G", "D", "F", "M").map { player(1, position = it) }).map { it.second })
    }

    @Test
    fun eventBadgesAndSubstitutionMinutes() {
        val events: List<MatchEvent> = listOf(
            matchEvent(80, "Card", "Yellow Card", playerId = 10),
            matchEvent(20, "Goal", "Normal Goal", playerId = 11, assistId = 10),
            matchEvent(55, "Goal", "Penalty", playerId = 10),
            matchEvent(70, "subst", "Substitution 1", playerId = 10, assistId = 12),
            matchEvent(75, "subst", "Substitution 2", playerId = 12, assistId = 13),
        )
        // Player 10 scores at 55, assists at 20 and is booked at 80, yet the badges come out as
        // goal, assist, yellow rather than in minute order. A substitution's playerId goes off and
        // its assistId comes on, so player 10 leaves at 70.
        val scorer = LineupsRules.eventSummary(player(10), events)
        assertEquals(listOf(Badge.GOAL, Badge.ASSIST, Badge.YELLOW), scorer.badges)
        assertEquals(null to "70′", scorer.substitutionIn to scorer.substitutionOut)
        // Player 12 comes on at 70 and goes off at 75. Substitutions add no badge.
        val sub = LineupsRules.eventSummary(player(12), events)
        assertEquals("70′" to "75′", sub.substitutionIn to sub.substitutionOut)
        assertEquals(emptyList<Badge>(), sub.badges)

        // Without an id, the player is matched by name, spaces and case aside.
        val named = listOf(matchEvent(30, "Card", "Red Card", player = "john  SMITH", playerId = 99))
        assertEquals(listOf(Badge.RED), LineupsRules.eventSummary(player(null, " John Smith "), named).badges)
        // Once the player has an id, an event with a different id does not match even though the
        // name agrees.
        assertEquals(emptyList<Badge>(), LineupsRules.eventSummary(player(98, "John Smith"), named).badges)
    }
}
