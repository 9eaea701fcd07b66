// Stand-in for FutFly's backend (not app code): the answer to each GET path and query.
package com.lanlavel.futfly.stubs

import java.text.Normalizer
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Answers the paths FutFly's data layer requests, selecting from [data] by the query. A missing or malformed
 * parameter throws [IllegalArgumentException] (HTTP 400); an unknown path gives null (HTTP 404).
 */
class StubRoutes(private val data: StubData) {
    /** The JSON answer to [path] with the decoded [query] at [now]. */
    fun answer(path: String, query: Map<String, String>, now: Instant = Instant.now()): JSONObject? {
        val season = StubSeason(data, now)
        val matches = season.matches
        fun text(key: String): String = requireNotNull(query[key]) { "missing $key" }
        fun int(key: String): Int = text(key).toInt()
        fun started(): StubMatch? = matches.firstOrNull { it.id == int("fixture") && it.status != "NS" }
        fun sides(each: StubMatch.(Int) -> JSONObject): List<JSONObject> = started()?.run { listOf(each(homeId), each(awayId)) }.orEmpty()
        fun teamMatches(teamId: Int) = season.fixtures(null, int("season"), teamId)
        val (resource, id, detail) = path.split('/').drop(1).plus(listOf("", "")).let { Triple(it[0], it[1], it[2]) }
        return when {
            path == "/fixtures" -> response(fixtures(matches, query, ::int).map { it.item() })
            path == "/fixtures/headtohead" -> {
                val teams = text("h2h").split('-').map(String::toInt)
                require(teams.size == 2) { "h2h needs two teams" }
                response(matches.filter { teams.containsAll(listOf(it.homeId, it.awayId)) }.reversed().map { it.item() })
            }
            path == "/fixtures/events" -> response(started()?.eventItems().orEmpty())
            path == "/fixtures/lineups" -> response(sides { lineupItem(it) })
            path == "/fixtures/statistics" -> response(sides { statisticsItem(it) })
            path == "/fixtures/players" -> response(
                sides { teamId ->
                    val players = lines(teamId).map { (pid, line) -> obj("player" to player(pid), "statistics" to JSONArray().put(line)) }
                    obj("team" to team(teamId), "players" to JSONArray(players))
                },
            )
            resource == "fixtures" && detail == "insights" ->
                matches.firstOrNull { it.id == id.toInt() }?.let { insights(season, it, now) } ?: JSONObject()
            resource == "fixtures" && detail == "prediction" ->
                matches.firstOrNull { it.id == id.toInt() && it.status == "NS" }?.let { prediction(season, it) }
                    ?: obj("available" to false)
            path == "/standings" -> {
                val rows = season.standings(int("league"), int("season"))
                val league = data.league(int("league"))?.takeIf { rows.isNotEmpty() }
                val standings = JSONArray().put(JSONArray(rows))
                val table = league?.let { obj("id" to it["id"], "name" to it["name"], "country" to it["country"]) }
                response(listOfNotNull(table?.let { obj("league" to it.put("season", int("season")).put("standings", standings)) }))
            }
            path in LEADERS -> response(leaders(season, int("league"), int("season"), LEADERS.getValue(path)))
            path == "/teams/statistics" -> {
                val known = data.team(int("team")) != null && data.league(int("league")) != null
                if (known) obj("response" to season.teamStatistics(int("team"), int("league"), int("season"))) else response(emptyList())
            }
            resource == "teams" && detail == "fixtures" -> obj("fixtures" to JSONArray(teamMatches(id.toInt()).map { it.item() }))
            resource == "teams" && detail == "competitions" -> obj(
                "competitions" to JSONArray(
                    teamMatches(id.toInt()).map { it.leagueId }.distinct().map { leagueId ->
                        val league = data.league(leagueId)!!
                        obj("leagueID" to leagueId, "name" to league["name"], "country" to league["country"], "season" to int("season"))
                    },
                ),
            )
            path == "/players/squads" -> response(listOfNotNull(data.team(int("team"))?.let(::squad)))
            path == "/transfers" -> response(transfers(int("team")))
            path == "/players/detail" -> playerDetail(season, int("player"), int("season"))
            path == "/players/form" -> {
                val games = season.finished(int("league"), int("season"), int("team"))
                obj("matches" to JSONArray(playerForm(games, int("player"), int("team")).take(query["limit"]?.toInt() ?: 5)))
            }
            path == "/players/career" -> career(int("player"), now)
            path == "/teams" -> response(
                data.teams.filter { norm(it.getString("name")).contains(norm(text("search"))) }.map {
                    val team = obj("id" to it["id"], "name" to it["name"], "country" to it["country"])
                    obj("team" to team, "venue" to obj("city" to it["city"]))
                },
            )
            path == "/players/search" -> obj(
                "results" to JSONArray(
                    data.players.values.filter { norm(it.first.getString(1)).contains(norm(text("query"))) }.map { (row, _) ->
                        obj("playerID" to row[0], "name" to row[1], "nationality" to row[5], "age" to row[4])
                    },
                ),
            )
            path == "/leagues/search" -> obj(
                "results" to JSONArray(
                    data.leagues.filter { norm("${it["name"]} ${it["country"]}").contains(norm(text("query"))) }.map {
                        val style = if (it.optBoolean("calendar")) "calendar" else "split"
                        obj("leagueID" to it["id"], "name" to it["name"], "country" to it["country"], "seasonStyle" to style)
                            .put("season", data.season(it.getInt("id")))
                    },
                ),
            )
            else -> null
        }
    }

    private fun response(items: List<JSONObject>): JSONObject = obj("response" to JSONArray(items))

    private fun fixtures(matches: List<StubMatch>, query: Map<String, String>, int: (String) -> Int): List<StubMatch> = when {
        "live" in query -> matches.filter { it.status in setOf("1H", "HT", "2H") }
        "id" in query -> matches.filter { it.id == int("id") }
        "ids" in query -> query.getValue("ids").split('-').map(String::toInt).let { ids -> matches.filter { it.id in ids } }
        "date" in query -> {
            val zone = ZoneId.of(query["timezone"] ?: "UTC")
            matches.filter { it.kickoff.atZone(zone).toLocalDate() == LocalDate.parse(query["date"]) }
        }
        "league" in query -> matches.filter { it.leagueId == int("league") && it.season == int("season") }
        "team" in query -> matches.filter { int("team") in listOf(it.homeId, it.awayId) }.let { own ->
            when {
                "next" in query -> own.filter { it.status == "NS" }.take(int("next"))
                "last" in query -> own.filter { it.status == "FT" }.reversed().take(int("last"))
                else -> throw IllegalArgumentException("missing next or last")
            }
        }
        else -> throw IllegalArgumentException("missing fixture filter")
    }

    private fun insights(season: StubSeason, match: StubMatch, now: Instant): JSONObject {
        val table = season.standings(match.leagueId, match.season)
        val date = (if (match.status == "NS") match.kickoff else now).atZone(data.zone).toLocalDate()
        val standings = JSONObject()
        val unavailable = JSONObject()
        mapOf("home" to match.homeId, "away" to match.awayId).forEach { (side, teamId) ->
            val row = table.firstOrNull { it.getJSONObject("team").getInt("id") == teamId }
            standings.put(side, row?.let { obj("rank" to it["rank"], "points" to it["points"]) } ?: JSONObject.NULL)
            val absent = data.players.filter { it.value.second.getInt("id") == teamId }.mapNotNull { (pid, _) ->
                data.sidelined(pid, date)?.let { obj("player" to match.player(pid), "type" to "Missing Fixture", "reason" to it["type"]) }
            }
            unavailable.put(side, JSONArray(absent))
        }
        return obj("standings" to standings, "unavailable" to unavailable)
    }

    private fun prediction(season: StubSeason, match: StubMatch): JSONObject {
        val table = season.standings(match.leagueId, match.season)
        fun form(teamId: Int): Double = table.firstOrNull { it.getJSONObject("team").getInt("id") == teamId }
            ?.let { it.getInt("points").toDouble() / it.getJSONObject("all").getInt("played").coerceAtLeast(1) } ?: 1.0
        val edge = form(match.homeId) - form(match.awayId)
        val home = (45 + 12 * edge).coerceIn(15.0, 75.0)
        val away = (30 - 12 * edge).coerceIn(10.0, 70.0)
        val goals = listOf(1.4 + 0.3 * edge, 1.1 - 0.3 * edge).map { Math.round(it.coerceAtLeast(0.3) * 10) / 10.0 }
        val outcome = when {
            home >= 50 -> "home"
            away >= 45 -> "away"
            home > away -> "home_or_draw"
            else -> "away_or_draw"
        }
        return obj(
            "available" to true,
            "prediction" to obj(
                "probabilities" to obj("home" to home, "draw" to 100 - home - away, "away" to away),
                "outcome" to obj("type" to outcome),
                "predictedGoals" to obj("home" to goals[0], "away" to goals[1]),
                "providerGoalTrend" to obj("side" to if (goals.sum() >= 2.5) "over" else "under", "line" to 2.5),
            ),
        )
    }

    private fun leaders(season: StubSeason, leagueId: Int, year: Int, value: Pair<String, String>): List<JSONObject> {
        val teams = season.fixtures(leagueId, year).flatMap { listOf(it.homeId, it.awayId) }.toSet()
        fun JSONObject.value() = getJSONObject(value.first).getInt(value.second)
        fun JSONObject.minutes() = getJSONObject("games").getInt("minutes")
        return data.players.filter { it.value.second.getInt("id") in teams }
            .map { (pid, player) -> player.first to season.playerStatistics(pid, leagueId, year) }
            .filter { it.second.value() > 0 }
            .sortedWith(compareByDescending<Pair<JSONArray, JSONObject>> { it.second.value() }.thenBy { it.second.minutes() })
            .take(20)
            .map { (row, statistic) ->
                obj("player" to obj("id" to row[0], "name" to row[1], "age" to row[4]), "statistics" to JSONArray().put(statistic))
            }
    }

    private fun squad(team: JSONObject): JSONObject = obj(
        "team" to obj("id" to team["id"], "name" to team["name"]),
        "players" to JSONArray(
            data.players.values.filter { it.second === team }.map { (row, _) ->
                obj("id" to row[0], "name" to row[1], "age" to row[4], "number" to row[3], "position" to data.position(row.getString(2)))
            },
        ),
    )

    private fun transfers(teamId: Int): List<JSONObject> = data.players.mapNotNull { (pid, player) ->
        val moves = data.career(pid).optJSONArray("transfers")?.let { all -> List(all.length(), all::getJSONObject) }
        if (moves == null || moves.none { teamId == it.getInt("from") || teamId == it.getInt("to") }) return@mapNotNull null
        val items = moves.map {
            obj("date" to it["date"], "type" to it["type"], "teams" to obj("in" to club(it.getInt("to")), "out" to club(it.getInt("from"))))
        }
        obj("player" to obj("id" to pid, "name" to player.first[1]), "transfers" to JSONArray(items))
    }

    private fun playerDetail(season: StubSeason, playerId: Int, year: Int): JSONObject {
        val (row, team) = data.players[playerId] ?: return JSONObject()
        val leagues = season.fixtures(null, year, team.getInt("id")).map { it.leagueId }.distinct().sortedBy { it != team.getInt("league") }
        return obj(
            "player" to obj(
                "id" to playerId,
                "name" to row[1],
                "age" to row[4],
                "nationality" to row[5],
                "height" to "${row[6]} cm",
                "weight" to "${row[7]} kg",
            ),
            "statistics" to JSONArray(leagues.map { season.playerStatistics(playerId, it, year) }),
        )
    }

    private fun playerForm(games: List<StubMatch>, playerId: Int, teamId: Int): List<JSONObject> = games.reversed().mapNotNull { match ->
        val line = match.lines(teamId)[playerId] ?: return@mapNotNull null
        obj(
            "fixtureID" to match.id,
            "kickoff" to match.kickoff.toString(),
            "result" to match.result(teamId),
            "league" to obj("name" to data.league(match.leagueId)!!["name"]),
            "homeTeam" to match.team(match.homeId),
            "awayTeam" to match.team(match.awayId),
            "score" to obj("home" to match.goals(match.homeId), "away" to match.goals(match.awayId)),
            "player" to line.getJSONObject("games").let { games ->
                val goals = line.getJSONObject("goals")
                val rating = games.getString("rating").toDouble()
                obj("minutes" to games["minutes"], "rating" to rating, "goals" to goals["total"], "assists" to goals["assists"])
            },
        )
    }

    private fun career(playerId: Int, now: Instant): JSONObject {
        val career = data.career(playerId)
        fun list(key: String) = career.optJSONArray(key)?.let { all -> List(all.length(), all::getJSONObject) }.orEmpty()
        val current = data.sidelined(playerId, now.atZone(data.zone).toLocalDate())
        return obj(
            "transfers" to JSONArray(
                list("transfers").map {
                    val (from, to) = club(it.getInt("from")) to club(it.getInt("to"))
                    obj("date" to it["date"], "type" to it["type"], "fromTeam" to from, "toTeam" to to)
                },
            ),
            "trophies" to JSONArray(list("trophies")),
            "sidelined" to JSONArray(
                list("sidelined").map {
                    val (from, to) = listOf("from", "to").map { key -> data.today.plusDays(it.getLong(key)).toString() }
                    obj("type" to it["type"], "startDate" to from, "endDate" to to)
                },
            ),
            "availability" to JSONObject().putOpt("sidelined", current?.get("type")),
        )
    }

    private fun club(id: Int): JSONObject = obj("id" to id, "name" to data.clubName(id))

    private fun norm(text: String): String =
        Normalizer.normalize(text.lowercase(Locale.ROOT).replace('ı', 'i'), Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "")

    private companion object {
        val LEADERS = mapOf(
            "/players/topscorers" to ("goals" to "total"),
            "/players/topassists" to ("goals" to "assists"),
            "/players/topyellowcards" to ("cards" to "yellow"),
            "/players/topredcards" to ("cards" to "red"),
        )
    }
}
