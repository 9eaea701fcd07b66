/*
 * Derives the figures and lists shown on a league detail screen from fixture lists, standing rows
 * and leader lists. It builds score statistics, ordered standings and their collapsed previews,
 * season labels, rounds with a default round to select, leader previews and league-phase team and
 * opponent lists. preview and canExpand both rerun orderedRows on the raw rows, so the rows shown
 * and the expand flag always agree. phaseTeams and phaseOpponents both start from phaseFixtures,
 * which filters through isLeaguePhase. selectedRound reads the clock and the system time zone by
 * default; the other functions depend only on their arguments.
 */
package com.lanlavel.futfly.ui.leagues

import com.lanlavel.futfly.data.leagues.LeagueLeader
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.live.LiveTeam
import com.lanlavel.futfly.data.matchdetail.MatchStandingRow
import com.lanlavel.futfly.ui.live.LiveRules

object LeagueDetailRules {

    data class Outcomes(
        val homeWins: Int,
        val draws: Int,
        val awayWins: Int
    )

    data class Summary(
        val fixtureCount: Int,
        val completedCount: Int,
        val liveCount: Int,
        val totalGoals: Int?,
        val goalsPerMatch: Double?,
        val outcomes: Outcomes?,
        val over15: Double?,
        val over25: Double?,
        val over35: Double?,
        val bothScored: Double?
    )

    /**
     * Only fixtures with a finished status count as completed, and only those with both goal
     * values feed the score figures. If no finished fixture has a full score, totalGoals,
     * goalsPerMatch, outcomes and every rate are null, not zero. For example, scores 2-1, 0-0 and
     * 3-1 give totalGoals 7, goalsPerMatch about 2.33, two home wins and one draw, and over15,
     * over25 and bothScored each 2/3.
     */
    fun summary(fixtures: List<LiveFixture>): Summary {
        val completed = fixtures.filter { it.statusShort in setOf("FT", "AET", "PEN") }
        val scores = completed.mapNotNull { fixture ->
            val home = fixture.homeGoals ?: return@mapNotNull null
            val away = fixture.awayGoals ?: return@mapNotNull null
            home to away
        }
        val totalGoals = scores.sumOf { (home, away) -> home + away }
        val outcomes = scores.fold(Outcomes(0, 0, 0)) { result, (home, away) ->
            when {
                // Equal scores, 0-0 included, fall through to the draw branch.
                home > away -> result.copy(homeWins = result.homeWins + 1)
                away > home -> result.copy(awayWins = result.awayWins + 1)
                else -> result.copy(draws = result.draws + 1)
            }
        }.takeIf { scores.isNotEmpty() }

        // Share of scored fixtures matching the predicate, null when nothing has been scored.
        fun rate(predicate: (Pair<Int, Int>) -> Boolean): Double? =
            scores.takeIf { it.isNotEmpty() }?.let { list -> list.count(predicate).toDouble() / list.size }

        return Summary(
            fixtureCount = fixtures.size,
            completedCount = completed.size,
            liveCount = fixtures.count(LiveRules::isLive),
            totalGoals = totalGoals.takeIf { scores.isNotEmpty() },
            goalsPerMatch = totalGoals.takeIf { scores.isNotEmpty() }?.let { it.toDouble() / scores.size },
            outcomes = outcomes,
            over15 = rate { (home, away) -> home + away > 1 },
            over25 = rate { (home, away) -> home + away > 2 },
            over35 = rate { (home, away) -> home + away > 3 },
            bothScored = rate { (home, away) -> home > 0 && away > 0 }
        )
    }

    private const val previewRowCount = 6

    /**
     * Drops rows with a team id of zero or below or a blank name, keeps only the first row for
     * each team id, and then sorts with the comparator chain built here.
     */
    fun orderedRows(rows: List<MatchStandingRow>): List<MatchStandingRow> =
        rows.filter { it.teamID > 0 && it.teamName.isNotBlank() }
            .distinctBy { it.teamID }
            .sortedWith(StandingRowsThenByTeamId(StandingRowsThenByRank(StandingRowsRankedFirst())))

    /**
     * Collapsed, this shows at most previewRowCount rows. canExpand is true only when the filtered
     * rows exceed that count, so exactly six rows offer nothing to expand.
     */
    fun preview(rows: List<MatchStandingRow>, expanded: Boolean): List<MatchStandingRow> =
        orderedRows(rows).let { if (expanded) it else it.take(previewRowCount) }

    fun canExpand(rows: List<MatchStandingRow>): Boolean =
        orderedRows(rows).size > previewRowCount

    fun season(league: LeagueDetailLeague, previous: Boolean): Int =
        league.season - if (previous) 1 else 0

    /**
     * Calendar leagues show one year. Others show a split season with the next year's last two
     * digits, so 2023 gives "2023-24" and 1999 gives "1999-00".
     */
    fun seasonText(league: LeagueDetailLeague, previous: Boolean): String {
        val year = season(league, previous)
        return if (league.calendar) year.toString()
        else "$year-${(year + 1).toString().takeLast(2)}"
    }

    data class FixtureRound(val id: String, val fixtures: List<LiveFixture>)

    /**
     * Fixtures with a missing or blank round share the "Fixtures" group. Each group is non-empty,
     * so minOf cannot throw. Fixtures are sorted by kickoff within a round, and rounds by their
     * earliest kickoff, with ties broken by name.
     */
    fun rounds(fixtures: List<LiveFixture>): List<FixtureRound> =
        fixtures.distinctBy { it.id }
            .groupBy { it.league.round?.trim()?.takeIf(String::isNotBlank) ?: "Fixtures" }
            .map { (id, grouped) ->
                FixtureRound(id, grouped.sortedWith(compareBy<LiveFixture> { it.kickoff }.thenBy { it.id }))
            }
            .sortedWith(compareBy<FixtureRound> { it.fixtures.minOf(LiveFixture::kickoff) }.thenBy { it.id })

    // Prefers a live round, then one played today, then the next upcoming, then the latest finished.
    fun selectedRound(rounds: List<FixtureRound>, now: java.time.Instant = java.time.Instant.now()): String? {
        rounds.firstOrNull { round -> round.fixtures.any(LiveRules::isLive) }?.let { return it.id }
        // Both now and each kickoff are converted with the device's default zone, so "today" means
        // the same local calendar date.
        val today = now.atZone(java.time.ZoneId.systemDefault()).toLocalDate()
        rounds.firstOrNull { round ->
            round.fixtures.any { fixture -> fixture.kickoff.atZone(java.time.ZoneId.systemDefault()).toLocalDate() == today }
        }?.let { return it.id }
        // Because rounds sorts each round's fixtures, first() is the round's earliest kickoff. The
        // chosen round is the qualifying one that starts earliest.
        rounds.filter { round ->
            round.fixtures.any { fixture -> fixture.statusShort in setOf("NS", "TBD") && fixture.kickoff >= now }
        }.minByOrNull { it.fixtures.first().kickoff }?.let { return it.id }
        // Falls back to the first round, or null for an empty list.
        rounds.filter { round -> round.fixtures.any { it.statusShort in setOf("FT", "AET", "PEN") } }
            .maxByOrNull { it.fixtures.last().kickoff }?.let { return it.id }
        return rounds.firstOrNull()?.id
    }

    private const val leaderPreviewCount = 10

    fun displayedLeaders(leaders: List<LeagueLeader>, expanded: Boolean): List<LeagueLeader> =
        if (expanded) leaders else leaders.take(leaderPreviewCount)

    fun canExpandLeaders(leaders: List<LeagueLeader>): Boolean =
        leaders.size > leaderPreviewCount

    /**
     * This is true only for the listed league ids from season 2024 on. The round, trimmed and
     * lowercased, must equal one of the three stage names or begin with one followed by " -". A
     * null round gives false.
     */
    fun isLeaguePhase(leagueID: Int, season: Int, round: String?): Boolean =
        leagueID in setOf(2, 3, 848) &&
            season >= 2024 &&
            round?.trim()?.lowercase()?.let {
                it == "league phase" || it == "league stage" || it == "group stage" ||
                    it.startsWith("league phase -") || it.startsWith("league stage -") || it.startsWith("group stage -")
            } == true

    fun phaseFixtures(leagueID: Int, season: Int, fixtures: List<LiveFixture>): List<LiveFixture> =
        fixtures.filter { (it.league.id == leagueID) && it.league.season == season && isLeaguePhase(leagueID, season, it.league.round) }

    /**
     * Standing rows come first, so distinctBy keeps their name and logo over the fixture copies.
     * Rows are limited to teams that appear in phase fixtures, and ids of zero or below are
     * dropped.
     */
    fun phaseTeams(leagueID: Int, season: Int, fixtures: List<LiveFixture>, groups: List<List<MatchStandingRow>>): List<LiveTeam> {
        val phase = phaseFixtures(leagueID, season, fixtures)
        val teamIDs = phase.flatMap { listOf(it.home.id, it.away.id) }.toSet()
        return (groups.flatten().filter { it.teamID in teamIDs }.map { LiveTeam(it.teamID, it.teamName, it.teamLogoUrl) } +
            phase.flatMap { listOf(it.home, it.away) }).filter { it.id > 0 }.distinctBy(LiveTeam::id)
    }

    data class PhaseOpponent(val fixtureID: Int, val opponent: LiveTeam, val home: Boolean, val kickoff: java.time.Instant)

    /**
     * Each phase fixture involving teamID yields the other side and whether teamID was at home.
     * The fixture-opponent key removes repeats, and on an equal kickoff the home entry sorts
     * first.
     */
    fun phaseOpponents(teamID: Int, leagueID: Int, season: Int, fixtures: List<LiveFixture>): List<PhaseOpponent> =
        phaseFixtures(leagueID, season, fixtures).mapNotNull { fixture ->
            when (teamID) {
                fixture.home.id -> PhaseOpponent(fixture.id, fixture.away, true, fixture.kickoff)
                fixture.away.id -> PhaseOpponent(fixture.id, fixture.home, false, fixture.kickoff)
                else -> null
            }
        }
            .distinctBy { "${it.fixtureID}-${it.opponent.id}" }
            .sortedWith(compareBy<PhaseOpponent> { it.kickoff }.thenBy { if (it.home) 0 else 1 })
}
