/*
 * Turns a JSON array of fixtures into LiveFixture values. It drops any entry that is not an
 * object, lacks a fixture, teams, home, away or league object, or has no date. Status, goals and
 * scores stay optional. The private helpers map JSON null, missing keys and blank strings to
 * Kotlin null.
 */
package com.lanlavel.futfly.data.live

import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject

object FixtureJsonParser {
    fun parse(response: JSONArray): List<LiveFixture> = (0 until response.length()).mapNotNull { index ->
        val item = response.optJSONObject(index) ?: return@mapNotNull null
        val fixture = item.optJSONObject("fixture") ?: return@mapNotNull null
        val teams = item.optJSONObject("teams") ?: return@mapNotNull null
        val home = teams.optJSONObject("home") ?: return@mapNotNull null
        val away = teams.optJSONObject("away") ?: return@mapNotNull null
        val league = item.optJSONObject("league") ?: return@mapNotNull null
        val status = fixture.optJSONObject("status")
        // A missing fixture, league or team id becomes 0, because optInt defaults to zero. Date
        // text that Instant.parse rejects throws out of parse instead of skipping the entry.
        LiveFixture(
            id = fixture.optInt("id"),
            kickoff = Instant.parse(fixture.nullableString("date") ?: return@mapNotNull null),
            statusShort = status?.nullableString("short"),
            statusLong = status?.nullableString("long"),
            elapsed = status?.nullableInt("elapsed"),
            league = LiveLeague(league.optInt("id"), league.optString("name"), league.nullableString("country"), league.nullableString("round"), league.nullableString("logo"), league.nullableInt("season")),
            home = LiveTeam(home.optInt("id"), home.optString("name"), home.nullableString("logo")),
            away = LiveTeam(away.optInt("id"), away.optString("name"), away.nullableString("logo")),
            homeGoals = item.optJSONObject("goals")?.nullableInt("home"),
            awayGoals = item.optJSONObject("goals")?.nullableInt("away"),
            halfTimeHome = item.optJSONObject("score")?.optJSONObject("halftime")?.nullableInt("home"),
            halfTimeAway = item.optJSONObject("score")?.optJSONObject("halftime")?.nullableInt("away"),
            fullTimeHome = item.optJSONObject("score")?.optJSONObject("fulltime")?.nullableInt("home"),
            fullTimeAway = item.optJSONObject("score")?.optJSONObject("fulltime")?.nullableInt("away"),
            penaltyHome = item.optJSONObject("score")?.optJSONObject("penalty")?.nullableInt("home"),
            penaltyAway = item.optJSONObject("score")?.optJSONObject("penalty")?.nullableInt("away"),
        )
    }

    /**
     * optString gives the text form of non-string values, and a present but blank value counts as
     * null.
     */
    private fun JSONObject.nullableString(key: String): String? = if (isNull(key)) null else optString(key).takeIf { it.isNotBlank() }
    /**
     * A non-numeric value reads as 0 through optInt, while null or a missing key gives null.
     */
    private fun JSONObject.nullableInt(key: String): Int? = if (isNull(key)) null else optInt(key)
}
