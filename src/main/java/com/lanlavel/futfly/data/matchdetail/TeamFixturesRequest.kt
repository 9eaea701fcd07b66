package com.lanlavel.futfly.data.matchdetail

import com.lanlavel.futfly.data.live.FixtureJsonParser
import com.lanlavel.futfly.data.live.LiveFixture

import com.lanlavel.futfly.data.backendUrl
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.CoroutineScope

import org.json.JSONArray
import org.json.JSONObject

/**
 * Fetches a team's last five or next five fixtures (GET /fixtures?team={id}&last=5 / &next=5).
 *
 * [direction] is the query parameter name, "last" or "next". Transport, HTTP and JSON failures are thrown.
 */
internal class TeamFixturesRequest(
    private val teamID: Int,
    private val direction: String,
) : suspend (CoroutineScope) -> List<LiveFixture> {
    override suspend fun invoke(scope: CoroutineScope): List<LiveFixture> {
        require(teamID > 0)
        // [direction] becomes the parameter name, e.g. "next" gives &next=5, so any other value
        // changes the query.
        val connection = URL(backendUrl("https://api.matchfeed.example/fixtures?team=$teamID&$direction=5"))
            .openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("Accept", "application/json")
            // A non-2xx status throws before the body is read.
            check(connection.responseCode in 200..299)
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            val envelope = JSONObject(body)
            // A missing `response` array gives an empty list.
            val array = envelope.optJSONArray("response") ?: JSONArray()
            return FixtureJsonParser.parse(array)
        } finally {
            connection.disconnect()
        }
    }
}
