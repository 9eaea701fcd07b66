/*
 * Loads one team's fixtures for a season from the backend and converts the top-level "fixtures"
 * array into LiveFixture objects through FixtureJsonParser. It has the same callable shape as the
 * other requests, with one connection per call that is always disconnected in finally.
 */
package com.lanlavel.futfly.data.matchdetail

import com.lanlavel.futfly.data.live.FixtureJsonParser
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.backendUrl
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

internal class TeamSeasonFixturesRequest(
    private val teamId: Int,
    private val season: Int,
) : suspend (CoroutineScope) -> List<LiveFixture> {
    override suspend fun invoke(scope: CoroutineScope): List<LiveFixture> {
        // Throws IllegalArgumentException for a zero or negative team or season before connecting.
        require(teamId > 0 && season > 0)

        val connection = URL(backendUrl("https://api.backend.example/teams/$teamId/fixtures?season=$season"))
            .openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.setRequestProperty("Accept", "application/json")
            val code = connection.responseCode
            check(code in 200..299)
            val json = JSONObject(connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
            // A body without a "fixtures" array gives the parser an empty JSONArray, so the call
            // returns its result for no entries instead of failing.
            return FixtureJsonParser.parse(json.optJSONArray("fixtures") ?: JSONArray())
        } finally {
            connection.disconnect()
        }
    }
}
