/*
 * Turns raw lineup and event data into display decisions for a match's lineups. It parses grid
 * strings and position codes, orders teams home then away, and removes duplicate players. It
 * decides whether a pitch can be drawn and places every player on a grid. Players without a usable
 * grid get a row estimated from their position code. eventSummary scans normalized timeline events
 * to collect one player's badges and substitution minutes.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchEvent
import com.lanlavel.futfly.data.matchdetail.MatchLineup
import com.lanlavel.futfly.data.matchdetail.MatchLineupPlayer

object LineupsRules {
    enum class Badge { GOAL, ASSIST, YELLOW, RED }
    enum class Position { GOALKEEPER, DEFENDER, MIDFIELDER, FORWARD, OTHER }
    data class Grid(val row: Int, val column: Int)
    data class EventSummary(val badges: List<Badge>, val substitutionIn: String?, val substitutionOut: String?)

    fun grid(raw: String?): Grid? {
        /**
         * Splits on a colon with optional spaces around it, so " 3 : 2 " becomes Grid(3, 2); extra
         * pieces such as "3:2:1" are ignored, and zero or negative values give null.
         */
        val pieces = raw?.trim()?.split(Regex("\\s*:\\s*")) ?: return null
        val row = pieces.getOrNull(0)?.toIntOrNull() ?: return null
        val column = pieces.getOrNull(1)?.toIntOrNull() ?: return null
        return if (row > 0 && column > 0) Grid(row, column) else null
    }

    fun position(raw: String?): Position = when (raw?.trim()?.uppercase()) {
        "G", "GK" -> Position.GOALKEEPER
        "D", "DF" -> Position.DEFENDER
        "M", "MF" -> Position.MIDFIELDER
        "A", "F", "FW" -> Position.FORWARD
        else -> Position.OTHER
    }

    /**
     * Keeps the first lineup per teamID, then sorts home (0) before away (1) before any other
     * team; the sort is stable, so other teams keep their input order.
     */
    fun ordered(lineups: List<MatchLineup>, fixture: LiveFixture): List<MatchLineup> = lineups
        .distinctBy { it.teamID }
        .sortedBy { when (it.teamID) { fixture.home.id -> 0; fixture.away.id -> 1; else -> 2 } }

    fun players(players: List<MatchLineupPlayer>): List<MatchLineupPlayer> = players.distinctBy { player ->
        player.id?.takeIf { it > 0 } ?: "${player.name.lowercase()}|${player.number}|${player.grid}"
    }

    /**
     * Needs at least 10 players, and then either 10 parseable grids or 10 recognized position
     * codes.
     */
    fun shouldRenderPitch(players: List<MatchLineupPlayer>): Boolean {
        if (players.size < 10) return false
        if (players.count { grid(it.grid) != null } >= 10) return true
        return players.count { position(it.position) != Position.OTHER } >= 10
    }

    /**
     * True when the pitch is drawn from position codes alone, meaning positioned will estimate
     * rows for some players.
     */
    fun usesEstimatedPositions(players: List<MatchLineupPlayer>): Boolean =
        shouldRenderPitch(players) && players.count { grid(it.grid) != null } < 10

    fun positioned(players: List<MatchLineupPlayer>): List<Pair<MatchLineupPlayer, Grid>> {
        val placed = players.mapNotNull { player -> grid(player.grid)?.let { player to it } }.toMutableList()
        // At least 4 rows; if gridded players reach row 5, outlineRows is 5.
        val outlineRows = maxOf(placed.maxOfOrNull { it.second.row } ?: 4, 4)
        // Next free column per row, e.g. a row holding columns 1 to 4 yields 5.
        val nextColumnByRow = placed.groupBy { it.second.row }
            .mapValues { (_, rowPlayers) -> (rowPlayers.maxOfOrNull { it.second.column } ?: 0) + 1 }
            .toMutableMap()

        // Players without a grid get a row estimated from their position, appended after the row's last column
        players.filter { grid(it.grid) == null }.forEach { player ->
            val row = when (position(player.position)) {
                Position.GOALKEEPER -> 1
                // With outlineRows 4, defenders go to row 2, midfielders and OTHER to row 3,
                // forwards to row 4; with 5 rows, midfielders move to row 4.
                Position.DEFENDER -> minOf(2, outlineRows)
                Position.FORWARD -> outlineRows
                Position.MIDFIELDER, Position.OTHER -> maxOf(2, outlineRows - 1)
            }
            // Rows with no gridded players start at column 1; estimated players follow gridded
            // ones in the result.
            val column = nextColumnByRow[row] ?: 1
            nextColumnByRow[row] = column + 1
            placed += player to Grid(row, column)
        }
        return placed
    }

    fun shouldRevalidateEmpty(selected: Boolean, fixture: LiveFixture?, lineups: List<MatchLineup>): Boolean =
        selected && lineups.isEmpty() && fixture?.statusShort?.uppercase() in setOf("NS", "TBD")

    fun eventSummary(player: MatchLineupPlayer, events: List<MatchEvent>): EventSummary {
        // A set, so repeated goals or cards produce a single badge.
        val badges = linkedSetOf<Badge>()
        var substitutionIn: String? = null
        var substitutionOut: String? = null
        TimelineRules.normalized(events).forEach { event ->
            if (matches(player, event.playerId, event.playerName)) {
                when (TimelineRules.kind(event)) {
                    TimelineRules.Kind.GOAL, TimelineRules.Kind.PENALTY_GOAL, TimelineRules.Kind.OWN_GOAL -> badges += Badge.GOAL
                    TimelineRules.Kind.YELLOW_CARD -> badges += Badge.YELLOW
                    TimelineRules.Kind.RED_CARD -> badges += Badge.RED
                    // The main player of a substitution event is taken as leaving; only the first
                    // such minute is kept.
                    TimelineRules.Kind.SUBSTITUTION -> if (substitutionOut == null) substitutionOut = TimelineRules.minute(event)
                    else -> Unit
                }
            }
            if (matches(player, event.assistId, event.assistName)) {
                when (TimelineRules.kind(event)) {
                    TimelineRules.Kind.GOAL, TimelineRules.Kind.PENALTY_GOAL, TimelineRules.Kind.OWN_GOAL -> badges += Badge.ASSIST
                    // The assist player of a substitution event is taken as entering.
                    TimelineRules.Kind.SUBSTITUTION -> if (substitutionIn == null) substitutionIn = TimelineRules.minute(event)
                    else -> Unit
                }
            }
        }
        // Badges come out in a fixed order regardless of event order.
        return EventSummary(
            listOf(Badge.GOAL, Badge.ASSIST, Badge.YELLOW, Badge.RED).filter { it in badges },
            substitutionIn,
            substitutionOut
        )
    }

    /**
     * A positive player id compares ids only; otherwise names are compared after trimming,
     * lowercasing and collapsing whitespace.
     */
    private fun matches(player: MatchLineupPlayer, id: Int?, name: String?): Boolean =
        if (player.id != null && player.id > 0) id == player.id
        else name != null && normalized(name) == normalized(player.name)

    private fun normalized(text: String): String =
        text.trim().lowercase().replace(Regex("\\s+"), " ")
}
