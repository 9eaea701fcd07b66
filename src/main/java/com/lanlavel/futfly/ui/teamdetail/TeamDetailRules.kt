/*
 * Turns raw fixture, squad, competition and statistics lists into the filtered, ordered lists a
 * team detail screen shows. fixtures is the shared cleanup step: recent, upcoming,
 * fixtureTimeline, form and seasonFixtures all start from it, so its id filter and deduplication
 * reach every fixture view. context and defaultCompetition choose the league and season to show,
 * and competitions with competitionRank order the alternatives. Nothing is stored, and every
 * result depends only on the arguments and the clock default for now.
 */
package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchTeamComparison
import com.lanlavel.futfly.data.matchdetail.TeamCompetition
import com.lanlavel.futfly.data.matchdetail.TeamSquadMember
import com.lanlavel.futfly.ui.live.LiveRules
import java.time.Instant

object TeamDetailRules {
    /**
     * Drops ids of zero or below and keeps the first fixture seen for each id. Ties on kickoff are
     * broken by id so the order is deterministic.
     */
    fun fixtures(items: List<LiveFixture>): List<LiveFixture> =
        items.filter { it.id > 0 }
            .distinctBy { it.id }
            .sortedWith(compareBy<LiveFixture> { it.kickoff }.thenBy { it.id })

    /**
     * Only full-time, extra-time and penalty finishes count. Newest comes first, which lets form
     * take the last five played.
     */
    fun recent(items: List<LiveFixture>): List<LiveFixture> =
        fixtures(items).filter { it.statusShort in setOf("FT", "AET", "PEN") }
            .sortedByDescending { it.kickoff }

    /**
     * A kickoff exactly at now still counts as upcoming. Anything LiveRules.isLive reports is
     * excluded whatever its kickoff.
     */
    fun upcoming(items: List<LiveFixture>, now: Instant = Instant.now()): List<LiveFixture> =
        fixtures(items).filter { !LiveRules.isLive(it) && it.kickoff >= now }
            .sortedBy { it.kickoff }

    fun fixtureTimeline(items: List<LiveFixture>, now: Instant = Instant.now()): FixtureTimeline =
        FixtureTimeline(recent(items), upcoming(items, now))

    /**
     * Positions match case-insensitively, and Forward is counted from "attacker". Players with any
     * other position are not counted, and roles with zero players are removed, so an empty squad
     * yields an empty list.
     */
    fun squadComposition(items: List<TeamSquadMember>): List<SquadRoleCount> =
        listOf(
            SquadRole.Goalkeeper to "goalkeeper",
            SquadRole.Defender to "defender",
            SquadRole.Midfielder to "midfielder",
            SquadRole.Forward to "attacker",
        ).map { (role, position) ->
            SquadRoleCount(role, items.count { it.position.equals(position, true) })
        }.filter { it.count > 0 }

    /**
     * The team's own league and season win only when both are set. Otherwise recent fixtures are
     * searched before upcoming ones, and the result is null if none has a positive league id and a
     * season.
     */
    fun context(team: TeamDetailTeam, upcoming: List<LiveFixture>, recent: List<LiveFixture>): CompetitionContext? {
        if (team.leagueID != null && team.season != null) {
            return CompetitionContext(team.leagueID, team.season, team.leagueName.orEmpty())
        }
        val fixture = (recent + upcoming).firstOrNull { it.league.id > 0 && it.league.season != null }
        val season = fixture?.league?.season ?: return null
        return CompetitionContext(fixture.league.id, season, fixture.league.name)
    }

    /**
     * The five newest results are reversed so the oldest is first. For example, newest-first 2-0
     * win, 1-1, 0-1 loss becomes L, D, W. Fixtures without both scores, or not involving teamID,
     * are skipped, so fewer than five letters can come back.
     */
    fun form(teamID: Int, fixtures: List<LiveFixture>): List<String> =
        recent(fixtures).take(5).reversed().mapNotNull { fixture ->
            val home = fixture.homeGoals
            val away = fixture.awayGoals
            if (home == null || away == null) return@mapNotNull null
            val (goalsFor, goalsAgainst) = when (teamID) {
                fixture.home.id -> home to away
                fixture.away.id -> away to home
                else -> return@mapNotNull null
            }
            when {
                goalsFor > goalsAgainst -> "W"
                goalsFor < goalsAgainst -> "L"
                else -> "D"
            }
        }

    /**
     * True only when played is present and above zero.
     */
    fun hasSeasonStats(comparison: MatchTeamComparison?): Boolean =
        comparison?.played?.let { it > 0 } == true

    /**
     * Keeps the first entry for each league and season pair, then sorts by rank, then by lowercase
     * name, then by season.
     */
    fun competitions(items: List<TeamCompetition>, teamCountry: String?): List<TeamCompetition> =
        items.distinctBy { "${it.leagueID}:${it.season}" }.sortedWith(
            compareBy<TeamCompetition> { competitionRank(it, teamCountry) }
                .thenBy { it.name.lowercase() }
                .thenBy { it.season }
        )

    /**
     * With an origin, its exact league and season match is returned, or one is built from the
     * origin with the two middle fields null. Ranking is used only when there is no origin.
     */
    fun defaultCompetition(origin: CompetitionContext?, items: List<TeamCompetition>, teamCountry: String?): TeamCompetition? {
        if (origin != null) {
            return items.find { it.leagueID == origin.leagueID && it.season == origin.season }
                ?: TeamCompetition(origin.leagueID, origin.leagueName, null, null, origin.season)
        }
        return competitions(items, teamCountry).firstOrNull()
    }

    fun seasonFixtures(items: List<LiveFixture>, teamID: Int, competition: TeamCompetition): List<LiveFixture> =
        fixtures(items).filter {
            (it.home.id == teamID || it.away.id == teamID) && it.league.id == competition.leagueID && it.league.season == competition.season
        }

    /**
     * 3 of 12 gives 0.25. A missing value, or a total of zero or less, gives null.
     */
    fun rate(value: Int?, total: Int?): Double? =
        if (value != null && total != null && total > 0) value.toDouble() / total else null

    fun goalTiming(stats: MatchTeamComparison): List<Timing> =
        stats.goalMinutesFor.filter { it.value > 0 }
            .map { Timing(it.key, it.value) }
            .sortedWith(TimingsByPeriodStart())

    /**
     * Counts for a repeated formation are summed. The most used comes first, ties go
     * alphabetically, and at most three are kept.
     */
    fun formationUsage(stats: MatchTeamComparison): List<Pair<String, Int>> =
        stats.formations.filter { it.second > 0 }
            .groupBy { it.first }
            .map { (formation, values) -> formation to values.sumOf { it.second } }
            .sortedWith(compareByDescending<Pair<String, Int>> { it.second }.thenBy { it.first })
            .take(3)

    fun highlights(stats: MatchTeamComparison): List<Pair<String, String>> {
        // Only values that are wholly a score like "4-0" or "3:1" are kept, so any other text
        // drops its label.
        val score = Regex("""\d+[-:]\d+""")
        return listOf(
            "Biggest Home Win" to stats.biggestHomeWin,
            "Biggest Away Win" to stats.biggestAwayWin,
            "Biggest Home Defeat" to stats.biggestHomeDefeat,
            "Biggest Away Defeat" to stats.biggestAwayDefeat,
        ).mapNotNull { (label, value) -> value?.takeIf { score.matches(it) }?.let { label to it } }
    }

    // Lower rank sorts first: home-country league, other leagues, cups, then international competitions.
    internal fun competitionRank(value: TeamCompetition, teamCountry: String?): Int {
        val name = value.name.lowercase()
        val country = value.country?.lowercase().orEmpty()
        val team = teamCountry?.lowercase().orEmpty()
        val international = listOf("uefa", "fifa", "afc", "caf", "concacaf", "conmebol", "champions league", "europa league", "conference league", "club world").any { it in name } ||
            country in setOf("world", "international", "europe", "european")
        val cup = listOf("cup", "copa", "coupe", "pokal", "kupasi", "trophy", "shield").any { it in name }
        // For team country England, an England league gives 0, "FA Cup" in England gives 2, and
        // "UEFA Europa League" gives 6. A blank country can only reach 4, 5 or 6.
        return when {
            !international && !cup && country == team && country.isNotBlank() -> 0
            !international && !cup && country.isNotBlank() -> 1
            !international && cup && country == team && country.isNotBlank() -> 2
            !international && cup && country.isNotBlank() -> 3
            !international && !cup -> 4
            !international -> 5
            else -> 6
        }
    }

    data class Timing(val period: String, val total: Int)

    data class CompetitionContext(val leagueID: Int, val season: Int, val leagueName: String)

    data class SquadRoleCount(val role: SquadRole, val count: Int)

    enum class SquadRole { Goalkeeper, Defender, Midfielder, Forward }

    data class FixtureTimeline(val completed: List<LiveFixture>, val upcoming: List<LiveFixture>)
}
