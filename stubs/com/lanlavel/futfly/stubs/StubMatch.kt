// Stand-in for FutFly's backend (not app code): one fixture as seen at a given moment.
package com.lanlavel.futfly.stubs

import java.time.Duration
import java.time.Instant
import java.util.Locale
import java.util.Random
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

/**
 * The stored [fixture] at [now]: status and minute follow from its kickoff (1H, HT, 2H, then FT 110 minutes
 * in), and only the events up to the current minute count. Lineups, player lines and team statistics are
 * derived from the squads and those events; numbers the data set does not hold are drawn from a seeded random.
 */
class StubMatch(val data: StubData, val fixture: JSONObject, now: Instant) {
    val id = fixture.getInt("id")
    val leagueId = fixture.getInt("league")
    val season = data.seasonOf(fixture)
    val homeId = fixture.getInt("home")
    val awayId = fixture.getInt("away")
    val kickoff: Instant = data.kickoff(fixture)
    private val played = Duration.between(kickoff, now).toMinutes().toInt()

    /** Short status: NS, 1H, HT, 2H or FT. */
    val status = when {
        played < 0 -> "NS"
        played < 47 -> "1H"
        played < 62 -> "HT"
        played < 110 -> "2H"
        else -> "FT"
    }
    val elapsed: Int? = when (status) {
        "NS" -> null
        "1H" -> played.coerceIn(1, 45)
        "HT" -> 45
        "2H" -> (played - 16).coerceIn(46, 90)
        else -> 90
    }

    /** Events `[minute or "45+2", kind, player, other?]` up to the current minute. */
    val events: List<JSONArray> = fixture.optJSONArray("events").let { all ->
        (0 until (all?.length() ?: 0)).map { all!!.getJSONArray(it) }.filter { elapsed != null && minute(it) <= elapsed }
    }

    /** Goals of [teamId] among the events up to minute [until]. */
    fun goals(teamId: Int, until: Int = 120): Int =
        events.count { it.getString(1) in GOALS && teamOf(it.getInt(2)) == teamId && minute(it) <= until }

    /** Goals for and against [teamId]. */
    fun score(teamId: Int): Pair<Int, Int> = goals(teamId) to goals(opponent(teamId))

    /** W, D or L for [teamId]. */
    fun result(teamId: Int): String = score(teamId).let { (scored, conceded) ->
        if (scored > conceded) "W" else if (scored == conceded) "D" else "L"
    }

    /** The other side of the fixture. */
    fun opponent(teamId: Int): Int = if (teamId == homeId) awayId else homeId

    /** The API fixture item. */
    fun item(): JSONObject {
        fun score(show: Boolean, until: Int = 120) =
            obj("home" to goals(homeId, until).takeIf { show }, "away" to goals(awayId, until).takeIf { show })
        val league = data.league(leagueId)!!
        return obj(
            "fixture" to obj(
                "id" to id,
                "date" to kickoff.toString(),
                "status" to obj("short" to status, "long" to LONG[status], "elapsed" to elapsed),
            ),
            "league" to obj(
                "id" to leagueId,
                "name" to league.getString("name"),
                "country" to league.getString("country"),
                "round" to fixture.getString("round"),
                "season" to season,
            ),
            "teams" to obj("home" to team(homeId), "away" to team(awayId)),
            "goals" to score(status != "NS"),
            "score" to obj(
                "halftime" to score(status in setOf("HT", "2H", "FT"), 45),
                "fulltime" to score(status == "FT"),
                "penalty" to score(false),
            ),
        )
    }

    /** `{id, name}` of a team or club. */
    fun team(teamId: Int): JSONObject = obj("id" to teamId, "name" to data.clubName(teamId))

    /** Team id of a squad player. */
    fun teamOf(playerId: Int): Int = data.players[playerId]?.second?.getInt("id") ?: 0

    /** `{id, name}` of a squad player. */
    fun player(playerId: Int): JSONObject = obj("id" to playerId, "name" to data.players[playerId]?.first?.getString(1))

    /** The API events. */
    fun eventItems(): List<JSONObject> = events.map { event ->
        val kind = event.getString(1)
        val subs = events.filter { it.getString(1) == "sub" && teamOf(it.getInt(2)) == teamOf(event.getInt(2)) }
        obj(
            "time" to obj("elapsed" to minute(event), "extra" to event.get(0).toString().substringAfter('+', "").toIntOrNull()),
            "team" to team(teamOf(event.getInt(2))),
            "player" to player(event.getInt(2)),
            "assist" to if (event.length() > 3) player(event.getInt(3)) else JSONObject(),
            "type" to if (kind == "sub") "subst" else if (kind in setOf("yc", "rc")) "Card" else "Goal",
            "detail" to (KINDS[kind] ?: "Substitution ${subs.indexOf(event) + 1}"),
        )
    }

    /** Starters (the first eleven of the squad) and substitutes of [teamId], less anyone sidelined that day. */
    fun lineup(teamId: Int): Pair<List<JSONArray>, List<JSONArray>> {
        val squad = data.team(teamId)!!.getJSONArray("squad").let { s -> (0 until s.length()).map { s.getJSONArray(it) } }
        val date = kickoff.atZone(data.zone).toLocalDate()
        return squad.take(11) to squad.drop(11).filter { data.sidelined(it.getInt(0), date) == null }
    }

    /** The API lineup of one side, with grid positions "row:col" from the formation. */
    fun lineupItem(teamId: Int): JSONObject {
        val team = data.team(teamId)!!
        val rows = listOf(1) + team.getString("formation").split('-').map(String::toInt)
        val grids = rows.flatMapIndexed { row, size -> (1..size).map { "${row + 1}:$it" } }
        val (starters, subs) = lineup(teamId)
        fun entry(row: JSONArray, grid: String?) =
            obj("player" to obj("id" to row[0], "name" to row[1], "number" to row[3], "pos" to row[2], "grid" to grid))
        return obj(
            "team" to team(teamId),
            "coach" to obj("name" to team.getString("coach")),
            "formation" to team.getString("formation"),
            "startXI" to JSONArray(starters.mapIndexed { index, row -> entry(row, grids[index]) }),
            "substitutes" to JSONArray(subs.map { entry(it, null) }),
        )
    }

    /** Per-player match lines (API `statistics[0]`) of everyone who has played for [teamId], by player id. */
    fun lines(teamId: Int): Map<Int, JSONObject> {
        if (status == "NS") return emptyMap()
        val (starters, subs) = lineup(teamId)
        val captain = starters.maxBy { it.getInt(4) }.getInt(0)
        val conceded = goals(opponent(teamId))
        val saved = events.count { it.getString(1) == "mpen" && teamOf(it.getInt(2)) != teamId }
        return (starters + subs).mapNotNull { row ->
            val pid = row.getInt(0)
            val starter = row in starters
            val on = if (starter) 0 else events.firstOrNull { it.getString(1) == "sub" && it.getInt(3) == pid }?.let(::minute)
            val off = events.firstOrNull { it.getString(1) in setOf("sub", "rc") && it.getInt(2) == pid }?.let(::minute) ?: elapsed!!
            fun count(vararg kinds: String) = events.count { it.getString(1) in kinds && it.getInt(2) == pid }
            val goals = count("goal", "pen")
            val assists = events.count { it.getString(1) in GOALS && it.length() > 3 && it.getInt(3) == pid }
            val position = row.getString(2)
            val keeper = position == "G"
            val weight = "GDMF".indexOf(position)
            val random = Random(id * 1_000_003L + pid)
            val share = (off - (on ?: return@mapNotNull null)).coerceAtLeast(1) / 90.0
            fun n(max: Int) = (random.nextInt(max + 1) * share).roundToInt()
            val shots = goals + n(listOf(0, 1, 2, 4)[weight])
            val duels = n(14) + 1
            val dribbles = n(listOf(0, 2, 4, 5)[weight])
            val clean = if (keeper && conceded == 0) 0.5 else 0.0
            val rating = 6.0 + random.nextInt(15) / 10.0 + goals * 0.9 + assists * 0.4 - count("rc") + clean
            pid to obj(
                "games" to obj(
                    "minutes" to off - on,
                    "number" to row.getInt(3),
                    "position" to position,
                    "rating" to String.format(Locale.ROOT, "%.1f", rating.coerceIn(3.0, 10.0)),
                    "captain" to (pid == captain),
                    "substitute" to !starter,
                ),
                "offsides" to obj("total" to if (position == "F") n(2) else 0),
                "shots" to obj("total" to shots, "on" to goals + minOf(shots - goals, random.nextInt(2))),
                "goals" to obj(
                    "total" to goals,
                    "assists" to assists,
                    "conceded" to if (keeper) conceded else 0,
                    "saves" to if (keeper) n(5) else 0,
                ),
                "passes" to obj(
                    "total" to n(listOf(30, 60, 70, 35)[weight]) + 5,
                    "key" to if (weight > 1) n(3) else 0,
                    "accuracy" to "${72 + random.nextInt(20)}",
                ),
                "tackles" to obj("total" to n(listOf(1, 5, 4, 2)[weight]), "blocks" to n(1), "interceptions" to n(3)),
                "duels" to obj("total" to duels, "won" to (duels * (0.3 + random.nextInt(5) / 10.0)).roundToInt()),
                "dribbles" to obj("attempts" to dribbles, "success" to dribbles / 2),
                "fouls" to obj("drawn" to n(3), "committed" to n(3)),
                "cards" to obj("yellow" to count("yc"), "red" to count("rc")),
                "penalty" to obj("scored" to count("pen"), "missed" to count("mpen"), "saved" to if (keeper) saved else 0),
            )
        }.toMap()
    }

    /** Whether [playerId] was substituted off. */
    fun subbedOff(playerId: Int): Boolean = events.any { it.getString(1) == "sub" && it.getInt(2) == playerId }

    /** The API team statistics of [teamId], summed from its player lines. */
    fun statisticsItem(teamId: Int): JSONObject {
        val lines = lines(teamId).values
        fun sum(group: String, key: String, of: Collection<JSONObject> = lines) = of.sumOf { it.getJSONObject(group).optInt(key) }
        val random = Random(id * 7L + teamId)
        val total = sum("shots", "total")
        val on = sum("shots", "on")
        val blocked = random.nextInt((total - on) / 2 + 1)
        val inside = on + (total - on) / 2
        val passes = sum("passes", "total")
        val accurate = lines.sumOf { it.getJSONObject("passes").run { getInt("total") * getInt("accuracy") / 100 } }
        val possession = passes * 100 / (passes + sum("passes", "total", lines(opponent(teamId)).values)).coerceAtLeast(1)
        val values = listOf(
            "Shots on Goal" to on,
            "Shots off Goal" to total - on - blocked,
            "Total Shots" to total,
            "Blocked Shots" to blocked,
            "Shots insidebox" to inside,
            "Shots outsidebox" to total - inside,
            "Fouls" to sum("fouls", "committed"),
            "Corner Kicks" to random.nextInt(3 + elapsed!! / 15),
            "Offsides" to sum("offsides", "total"),
            "Ball Possession" to "$possession%",
            "Yellow Cards" to sum("cards", "yellow"),
            "Red Cards" to sum("cards", "red"),
            "Goalkeeper Saves" to sum("goals", "saves"),
            "Total passes" to passes,
            "Passes accurate" to accurate,
            "Passes %" to "${accurate * 100 / passes.coerceAtLeast(1)}%",
            "expected_goals" to String.format(Locale.ROOT, "%.2f", total * 0.08 + on * 0.17),
        )
        return obj("team" to team(teamId), "statistics" to JSONArray(values.map { (type, value) -> obj("type" to type, "value" to value) }))
    }

    private fun minute(event: JSONArray): Int = event.get(0).toString().substringBefore('+').toInt()

    private companion object {
        val GOALS = setOf("goal", "pen")
        val KINDS = mapOf(
            "goal" to "Normal Goal",
            "pen" to "Penalty",
            "mpen" to "Missed Penalty",
            "yc" to "Yellow Card",
            "rc" to "Red Card",
        )
        val LONG = mapOf("NS" to "Not Started", "1H" to "First Half", "HT" to "Halftime", "2H" to "Second Half", "FT" to "Match Finished")
    }
}
