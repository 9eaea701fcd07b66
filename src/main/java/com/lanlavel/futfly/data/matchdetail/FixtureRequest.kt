/*
 * Fetches one fixture by id over HTTP and returns it as a LiveFixture, or null when no entry
 * matches. The class is itself a suspending function: invoking it builds the request, reads the
 * body as text and passes it to FixtureJsonParser, and the finally block disconnects the
 * connection.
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

internal class FixtureRequest(
    private val id: Int
) : suspend (CoroutineScope) -> LiveFixture? {
    override suspend fun invoke(scope: CoroutineScope): LiveFixture? {
        require(id > 0)
        val connection = (URL(backendUrl("https://api.scores.example/fixtures?id=$id"))
            .openConnection() as HttpURLConnection)
        try {
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("Accept", "application/json")
            val code = connection.responseCode
            // Reading responseCode sends the request, and any status outside 200..299 throws
            // IllegalStateException before the body is read, so an HTTP error surfaces as an
            // exception, not as null.
            check(code in 200..299)
            val text = connection.inputStream.bufferedReader()
                .use { it.readText() }
            // A missing "response" array becomes an empty one, so firstOrNull yields null;
            // matching on id means entries for other fixtures are never returned.
            return FixtureJsonParser
                .parse(JSONObject(text).optJSONArray("response") ?: JSONArray())
                .firstOrNull { it.id == id }
        } finally {
            connection.disconnect()
        }
    }
}
