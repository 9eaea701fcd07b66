/*
 * Fetches past meetings between two teams over HTTP and returns every fixture the parser finds.
 * Invoking it checks the ids and builds an order-independent pair key. It then sends the request,
 * rejects non-2xx statuses and parses the "response" array, disconnecting in finally.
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

internal class HeadToHeadRequest(
    private val homeID: Int,
    private val awayID: Int
) : suspend (CoroutineScope) -> List<LiveFixture> {
    override suspend fun invoke(scope: CoroutineScope): List<LiveFixture> {
        // Both ids must be positive and different; otherwise IllegalArgumentException is thrown
        // before any connection is opened.
        require(homeID > 0 && awayID > 0 && homeID != awayID)
        // The pair is sorted so both orderings hit the same request
        val pair = listOf(homeID, awayID).sorted().joinToString("-")
        // For example, (50, 33) and (33, 50) both produce h2h=33-50 in this URL.
        val connection = (
            URL(backendUrl("https://api.scores.example/fixtures/headtohead?h2h=$pair"))
                .openConnection() as HttpURLConnection
            )
        try {
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("Accept", "application/json")
            val code = connection.responseCode
            check(code in 200..299)
            val text = connection.inputStream.bufferedReader()
                .use { it.readText() }
            // Unlike FixtureRequest, the list is returned without filtering, and a missing
            // "response" array yields an empty list.
            return FixtureJsonParser
                .parse(JSONObject(text).optJSONArray("response") ?: JSONArray())
        } finally {
            connection.disconnect()
        }
    }
}
