/*
 * Pure helpers that turn fixture, event, player, statistics and insight data into the values the
 * match detail screen shows. Recent form runs as a small state machine: beginRecentFormRefresh is
 * called before a load, and its result is then passed to recentFormSuccess or recentFormFailure.
 * Fixture status codes decide which sections apply. The remaining functions filter, dedupe, sort
 * and cap lists for display.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchEvent
import com.lanlavel.futfly.data.matchdetail.MatchInsights
import com.lanlavel.futfly.data.matchdetail.MatchPlayer
import com.lanlavel.futfly.data.matchdetail.MatchPlayerTeam
import com.lanlavel.futfly.data.matchdetail.MatchTeamStatistics
import com.lanlavel.futfly.data.matchdetail.MatchUnavailablePlayer
import com.lanlavel.futfly.ui.live.LiveRules
import java.time.ZoneId
import java.time.format.DateTimeFormatter

object MatchDetailRules {

    sealed interface RecentFormState {
        data object Idle : RecentFormState
        data object Loading : RecentFormState
        data class Content(val fixtures: List<LiveFixture>) : RecentFormState
        data object Empty : RecentFormState
        data object Failed : RecentFormState
        data class Refreshing(val fixtures: List<LiveFixture>) : RecentFormState
    }

    data class SnapshotRow(val type: String, val home: String?, val away: String?)

    private val snapshotTypes = listOf(
        "expected_goals", "Ball Possession", "Total Shots", "Shots on Goal",
        "Corner Kicks", "Goalkeeper Saves", "Passes %",
    )

    /**
     * Content keeps its fixtures inside Refreshing so the list stays visible during a reload. A
     * repeated refresh returns the same state. Idle, Loading and Failed have nothing to show, so
     * they become Loading.
     */
    fun beginRecentFormRefresh(previous: RecentFormState): RecentFormState = when (previous) {
        is RecentFormState.Content -> RecentFormState.Refreshing(previous.fixtures)
        RecentFormState.Empty -> RecentFormState.Refreshing(emptyList())
        is RecentFormState.Refreshing -> previous
        else -> RecentFormState.Loading
    }

    fun recentFormSuccess(fixtures: List<LiveFixture>): RecentFormState =
        if (fixtures.isEmpty()) RecentFormState.Empty else RecentFormState.Content(fixtures)

    fun recentFormFailure(previous: RecentFormState): RecentFormState = when (previous) {
        // A failure keeps any history that was already loaded.
        is RecentFormState.Content -> previous
        RecentFormState.Empty -> previous
        is RecentFormState.Refreshing -> recentFormSuccess(previous.fixtures)
        else -> RecentFormState.Failed
    }

    /**
     * The section appears as soon as either team leaves Idle, even if the other team never loads.
     */
    fun shouldShowRecentForm(home: RecentFormState, away: RecentFormState): Boolean =
        home != RecentFormState.Idle || away != RecentFormState.Idle

    fun isFinished(f: LiveFixture): Boolean =
        f.statusShort in setOf("FT", "AET", "PEN", "PST", "CANC", "ABD")

    fun shouldRefresh(f: LiveFixture): Boolean =
        LiveRules.isLive(f) || f.statusShort in setOf("SUSP", "INT", "PST", "DEL")

    fun primary(f: LiveFixture): String =
        if (f.statusShort in setOf("NS", "TBD")) {
            // Not-started fixtures show kickoff as 24-hour time in the device's default zone.
            // Otherwise each missing goal count shows as a dash, so home 2 with away null gives "2
            // - –".
            f.kickoff.atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm"))
        } else {
            "${f.homeGoals ?: "–"} - ${f.awayGoals ?: "–"}"
        }

    /**
     * An elapsed of 67 gives "67′". Without elapsed, the raw status code is shown, or an empty
     * string when the code is null.
     */
    fun status(f: LiveFixture): String =
        f.elapsed?.let { "$it′" } ?: f.statusShort.orEmpty()

    /**
     * Any sign of play counts as started. An unrecognised status also counts, while null, NS, TBD,
     * PST and CANC do not.
     */
    fun hasStarted(f: LiveFixture, events: List<MatchEvent>): Boolean =
        f.elapsed != null || f.homeGoals != null || f.awayGoals != null ||
            events.isNotEmpty() || f.statusShort !in setOf(null, "NS", "TBD", "PST", "CANC")

    fun overviewEvents(events: List<MatchEvent>): List<MatchEvent> =
        events
            .filter { eventKind(it) in setOf(EventKind.GOAL, EventKind.RED_CARD, EventKind.PENALTY_MISS) }
            .sortedWith(
                OverviewEventsThenByPlayerName(OverviewEventsThenByTeamId(OverviewEventsThenByExtra(OverviewEventsByElapsed()))),
            )

    internal fun eventKind(event: MatchEvent): EventKind {
        val type = event.type.trim().lowercase()
        val detail = event.detail.trim().lowercase()
        return when {
            // This runs before the goal rule, so an event with type "Goal" and detail "Missed
            // Penalty" is classed PENALTY_MISS. Matching ignores case and surrounding spaces.
            detail.contains("penalty") && ("miss" in detail || "fail" in detail) -> EventKind.PENALTY_MISS
            type == "goal" -> EventKind.GOAL
            // A second yellow counts as a red card.
            type == "card" && ("red" in detail || "second yellow" in detail) -> EventKind.RED_CARD
            else -> EventKind.OTHER
        }
    }

    /**
     * Ratings are strings, and a missing or non-numeric rating counts as 0.0 and is filtered out.
     * The highest rating wins, with ties broken by name, so "7.8" beats "7.5". The result is null
     * when nobody qualifies.
     */
    fun playerOfTheMatch(teams: List<MatchPlayerTeam>): Pair<MatchPlayerTeam, MatchPlayer>? =
        teams.flatMap { team -> team.players.map { team to it } }
            .filter { (_, player) -> !player.name.isNullOrBlank() && (player.rating?.toDoubleOrNull() ?: 0.0) > 0.0 }
            .sortedWith(
                compareByDescending<Pair<MatchPlayerTeam, MatchPlayer>> { (_, p) -> p.rating?.toDoubleOrNull() ?: 0.0 }
                    .thenBy { (_, p) -> p.name },
            ).firstOrNull()

    fun snapshotRows(f: LiveFixture, statistics: List<MatchTeamStatistics>): List<SnapshotRow> {
        // A team with no matching statistics gives an empty map. If a type appears twice,
        // associate keeps the last value.
        val home = statistics.firstOrNull { it.teamId == f.home.id }?.statistics.orEmpty().associate { it.type to it.value }
        val away = statistics.firstOrNull { it.teamId == f.away.id }?.statistics.orEmpty().associate { it.type to it.value }
        // Rows follow the snapshotTypes order. A type is dropped only when both sides lack it, so
        // a one-sided row keeps a null.
        return snapshotTypes.mapNotNull { type ->
            SnapshotRow(type, home[type], away[type]).takeUnless { it.home == null && it.away == null }
        }
    }

    fun shouldLoadPreview(f: LiveFixture): Boolean =
        f.statusShort in setOf("NS", "TBD") && f.elapsed == null && f.homeGoals == null && f.awayGoals == null

    /**
     * Null or blocked insights give false. Otherwise the result is true when either standing has a
     * rank or points.
     */
    fun hasLeaguePosition(insights: MatchInsights?): Boolean =
        insights?.takeUnless { it.blocked }
            ?.let { listOf(it.homeStanding, it.awayStanding).any { row -> row?.rank != null || row?.points != null } }
            ?: false

    fun unavailableForTeam(players: List<MatchUnavailablePlayer>): List<MatchUnavailablePlayer> =
        players.distinctBy { "${it.id ?: -1}-${it.detail.orEmpty()}" }

    /**
     * The last five fixtures by kickoff are kept, oldest first. An away team losing 1-3 on the
     * scoreboard has goalsFor 3 and goalsAgainst 1, giving "W". A missing score counts as "D".
     */
    fun recentForm(fixtures: List<LiveFixture>, teamID: Int): List<String> =
        fixtures.sortedBy { it.kickoff }.takeLast(5).map { f ->
            val goalsFor = if (f.home.id == teamID) f.homeGoals else f.awayGoals
            val goalsAgainst = if (f.home.id == teamID) f.awayGoals else f.homeGoals
            when {
                goalsFor == null || goalsAgainst == null -> "D"
                goalsFor > goalsAgainst -> "W"
                goalsFor < goalsAgainst -> "L"
                else -> "D"
            }
        }

    fun h2hPreview(fixtures: List<LiveFixture>): List<LiveFixture> =
        fixtures.distinctBy { it.id }.sortedByDescending { it.kickoff }.take(2)
}
