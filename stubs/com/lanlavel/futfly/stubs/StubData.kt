// Stand-in for FutFly's backend (not app code): the data set it answers from.
package com.lanlavel.futfly.stubs

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import org.json.JSONArray
import org.json.JSONObject

/**
 * The stand-in's data file ([root]) placed in time: fixtures keep a `day` offset and `time` from the date of
 * [anchor], or `minutes` from [anchor] itself, so live, finished and upcoming matches exist whenever it runs.
 */
class StubData(root: JSONObject, val anchor: Instant, val zone: ZoneId) {
    /** Today's date in [zone] when the stand-in started. */
    val today: LocalDate = anchor.atZone(zone).toLocalDate()

    /** Leagues, teams and fixtures as stored. */
    val leagues = root.getJSONArray("leagues").objects()
    val teams = root.getJSONArray("teams").objects()
    val fixtures = root.getJSONArray("fixtures").objects()
    private val clubs = root.getJSONObject("clubs")
    private val careers = root.getJSONObject("careers")

    /** Squad rows `[id, name, pos, number, age, nationality, height, weight]` and their team, by player id. */
    val players: Map<Int, Pair<JSONArray, JSONObject>> = teams.flatMap { team ->
        team.getJSONArray("squad").let { squad -> (0 until squad.length()).map { squad.getJSONArray(it) to team } }
    }.associateBy { it.first.getInt(0) }

    /** The league [id], or null. */
    fun league(id: Int): JSONObject? = leagues.firstOrNull { it.getInt("id") == id }

    /** The team [id], or null. */
    fun team(id: Int): JSONObject? = teams.firstOrNull { it.getInt("id") == id }

    /** Name of a data-set team or of another club. */
    fun clubName(id: Int): String = team(id)?.getString("name") ?: clubs.optString("$id")

    /** The stored career of player [id] (empty when none). */
    fun career(id: Int): JSONObject = careers.optJSONObject("$id") ?: JSONObject()

    /** The current season of league [id]: its start year, or the year itself for calendar leagues. */
    fun season(id: Int): Int =
        if (league(id)?.optBoolean("calendar") == true || today.monthValue >= 7) today.year else today.year - 1

    /** The season a stored fixture belongs to (`season` holds an offset from the current one). */
    fun seasonOf(fixture: JSONObject): Int = season(fixture.getInt("league")) + fixture.optInt("season")

    /** Kickoff of a stored fixture. */
    fun kickoff(fixture: JSONObject): Instant = if (fixture.has("minutes")) {
        anchor.plusSeconds(fixture.getLong("minutes") * 60)
    } else {
        today.plusDays(fixture.getLong("day")).atTime(LocalTime.parse(fixture.getString("time"))).atZone(zone).toInstant()
    }

    /** Squad position name of a lineup position letter (G, D, M, F). */
    fun position(letter: String): String =
        mapOf("G" to "Goalkeeper", "D" to "Defender", "M" to "Midfielder", "F" to "Attacker").getValue(letter)

    /** The sidelined period of player [id] that covers [date], or null. */
    fun sidelined(id: Int, date: LocalDate): JSONObject? = career(id).optJSONArray("sidelined")?.objects()?.firstOrNull {
        !date.isBefore(today.plusDays(it.getLong("from"))) && !date.isAfter(today.plusDays(it.getLong("to")))
    }

    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
}
