// Stand-in for FutFly's backend (not app code): season figures summed from the finished fixtures.
package com.lanlavel.futfly.stubs

import java.time.Instant
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/** Every stored fixture at [now], and the tables, team and player season figures that follow from them. */
class StubSeason(private val data: StubData, now: Instant) {
    /** All fixtures, by kickoff. */
    val matches = data.fixtures.map { StubMatch(data, it, now) }.sortedBy { it.kickoff }

    /** Fixtures of a league season, optionally only those of [teamId]. */
    fun fixtures(leagueId: Int?, season: Int, teamId: Int? = null): List<StubMatch> = matches.filter {
        it.season == season && (leagueId == null || it.leagueId == leagueId) && (teamId == null || teamId in listOf(it.homeId, it.awayId))
    }

    /** Finished fixtures of a league season, optionally only those of [teamId]. */
    fun finished(leagueId: Int, season: Int, teamId: Int? = null): List<StubMatch> =
        fixtures(leagueId, season, teamId).filter { it.status == "FT" }

    /** The league table rows, best first; empty when the league season has no fixtures. */
    fun standings(leagueId: Int, season: Int): List<JSONObject> {
        val teams = fixtures(leagueId, season).flatMap { listOf(it.homeId, it.awayId) }.distinct()
        val rows = teams.map { teamId ->
            val results = finished(leagueId, season, teamId).map { it.score(teamId) }
            val win = results.count { it.first > it.second }
            val draw = results.count { it.first == it.second }
            val scored = results.sumOf { it.first }
            val conceded = results.sumOf { it.second }
            obj(
                "team" to obj("id" to teamId, "name" to data.clubName(teamId)),
                "points" to win * 3 + draw,
                "goalsDiff" to scored - conceded,
                "group" to data.league(leagueId)?.getString("name"),
                "all" to obj(
                    "played" to results.size,
                    "win" to win,
                    "draw" to draw,
                    "lose" to results.size - win - draw,
                    "goals" to obj("for" to scored, "against" to conceded),
                ),
            )
        }.sortedWith(
            compareByDescending<JSONObject> { it.getInt("points") }.thenByDescending { it.getInt("goalsDiff") }
                .thenByDescending { it.getJSONObject("all").getJSONObject("goals").getInt("for") }
                .thenBy { it.getJSONObject("team").getString("name") },
        )
        return rows.onEachIndexed { index, row -> row.put("rank", index + 1) }
    }

    /** The API team season statistics of [teamId] in a league season. */
    fun teamStatistics(teamId: Int, leagueId: Int, season: Int): JSONObject {
        val games = finished(leagueId, season, teamId)
        fun split(test: (Pair<Int, Int>) -> Boolean = { true }, value: (Pair<Int, Int>) -> Int = { 1 }): JSONObject {
            val (home, away) = games.partition { it.homeId == teamId }.toList().map { side ->
                side.map { it.score(teamId) }.filter(test).sumOf(value)
            }
            return obj("home" to home, "away" to away, "total" to home + away)
        }
        fun goals(against: Boolean): JSONObject {
            val total = split { if (against) it.second else it.first }
            val minutes = games.flatMap { match ->
                match.events.filter { it.getString(1) in setOf("goal", "pen") && (match.teamOf(it.getInt(2)) == teamId) != against }
                    .map { it.get(0).toString().substringBefore('+').toInt() }
            }
            val periods = listOf(0, 15, 30, 45, 60, 75).associate { from ->
                val count = minutes.count { it in from + 1..from + 15 }
                "${if (from == 0) 0 else from + 1}-${from + 15}" to obj("total" to count.takeIf { it > 0 })
            }
            val average = String.format(Locale.ROOT, "%.1f", total.getInt("total").toDouble() / games.size.coerceAtLeast(1))
            return obj("total" to total, "average" to obj("total" to average), "minute" to JSONObject(periods))
        }
        fun biggest(win: Boolean, home: Boolean): String? = games.filter { (it.homeId == teamId) == home }
            .filter { match -> match.score(teamId).let { if (win) it.first > it.second else it.first < it.second } }
            .maxByOrNull { match -> match.score(teamId).let { kotlin.math.abs(it.first - it.second) } }
            ?.let { "${it.goals(it.homeId)}-${it.goals(it.awayId)}" }
        val penalties = games.flatMap { match ->
            match.events.filter { it.getString(1) in setOf("pen", "mpen") && match.teamOf(it.getInt(2)) == teamId }
        }
        return obj(
            "team" to obj("id" to teamId, "name" to data.clubName(teamId)),
            "league" to obj("id" to leagueId, "name" to data.league(leagueId)?.getString("name"), "season" to season),
            "form" to games.joinToString("") { it.result(teamId) },
            "fixtures" to obj(
                "played" to split(),
                "wins" to split({ it.first > it.second }),
                "draws" to split({ it.first == it.second }),
                "loses" to split({ it.first < it.second }),
            ),
            "goals" to obj("for" to goals(false), "against" to goals(true)),
            "biggest" to obj(
                "wins" to obj("home" to biggest(true, true), "away" to biggest(true, false)),
                "loses" to obj("home" to biggest(false, true), "away" to biggest(false, false)),
            ),
            "clean_sheet" to split({ it.second == 0 }),
            "failed_to_score" to split({ it.first == 0 }),
            "penalty" to obj(
                "scored" to obj("total" to penalties.count { it.getString(1) == "pen" }),
                "missed" to obj("total" to penalties.count { it.getString(1) == "mpen" }),
                "total" to penalties.size,
            ),
            "lineups" to JSONArray().put(obj("formation" to data.team(teamId)?.optString("formation"), "played" to games.size)),
        )
    }

    /** The season statistics of squad player [playerId] in a league season (API `statistics[]` entry). */
    fun playerStatistics(playerId: Int, leagueId: Int, season: Int): JSONObject {
        val (row, team) = data.players.getValue(playerId)
        val teamId = team.getInt("id")
        val sums = mutableMapOf<String, Int>()
        val ratings = mutableListOf<Double>()
        for (match in finished(leagueId, season, teamId)) {
            val line = match.lines(teamId)[playerId]
            val games = line?.getJSONObject("games")
            val counted = when {
                games == null -> listOf("bench").takeIf { match.lineup(teamId).second.contains(row) }.orEmpty()
                else -> listOfNotNull(if (games.getBoolean("substitute")) "in" else "lineups", "out".takeIf { match.subbedOff(playerId) })
            }
            counted.forEach { sums.merge(it, 1, Int::plus) }
            if (line == null || games == null) continue
            ratings += games.getString("rating").toDouble()
            sums.merge("minutes", games.getInt("minutes"), Int::plus)
            sums.merge("accuracy", line.getJSONObject("passes").getInt("accuracy"), Int::plus)
            SUMMED.forEach { (group, keys) -> keys.forEach { sums.merge("$group.$it", line.getJSONObject(group).optInt(it), Int::plus) } }
        }
        val apps = ratings.size
        val league = data.league(leagueId)!!
        return obj(
            "team" to obj("id" to teamId, "name" to team.getString("name")),
            "league" to obj("id" to leagueId, "name" to league["name"], "country" to league["country"], "season" to season),
            "games" to obj(
                "appearances" to apps,
                "appearences" to apps,
                "lineups" to (sums["lineups"] ?: 0),
                "minutes" to (sums["minutes"] ?: 0),
                "position" to data.position(row.getString(2)),
                "rating" to ratings.takeIf { apps > 0 }?.let { Math.round(it.average() * 100) / 100.0 },
            ),
            "substitutes" to obj("in" to (sums["in"] ?: 0), "out" to (sums["out"] ?: 0), "bench" to (sums["bench"] ?: 0)),
        ).apply {
            SUMMED.forEach { (group, keys) -> put(group, JSONObject(keys.associateWith { sums["$group.$it"] ?: 0 })) }
            getJSONObject("passes").put("accuracy", if (apps == 0) JSONObject.NULL else sums.getValue("accuracy") / apps)
        }
    }

    private companion object {
        val SUMMED = listOf(
            "shots" to listOf("total", "on"),
            "goals" to listOf("total", "assists", "conceded", "saves"),
            "passes" to listOf("total", "key"),
            "tackles" to listOf("total", "blocks", "interceptions"),
            "duels" to listOf("total", "won"),
            "dribbles" to listOf("attempts", "success"),
            "fouls" to listOf("drawn", "committed"),
            "cards" to listOf("yellow", "red"),
            "penalty" to listOf("scored", "missed", "saved"),
        )
    }
}
