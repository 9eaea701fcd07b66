/*
 * Searches teams and players over HTTP and maps the JSON replies to lists of SearchTeam and
 * SearchPlayer. Both public calls send a path with a URL-encoded query to request, which runs on
 * the IO dispatcher, requires a 2xx status and hands the parsed root object to a decoder for that
 * call. Each decoder fills one slot per array element and drops malformed entries, so bad items
 * shrink the list instead of failing the call.
 */
package com.lanlavel.futfly.data.search

import com.lanlavel.futfly.data.backendUrl
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class SearchRepository {
    suspend fun teams(query: String): List<SearchTeam> = request("/teams?search=${encode(query)}") { root ->
        val response = root.optJSONArray("response") ?: JSONArray()
        // Elements that are not objects or have no team object become null slots, which
        // filterNotNull removes; three elements with one missing team give two results.
        List(response.length()) { index ->
            val item = response.optJSONObject(index) ?: return@List null
            val team = item.optJSONObject("team") ?: return@List null
            SearchTeam(
                id = team.optInt("id"),
                name = team.optString("name"),
                country = team.stringOrNull("country"),
                logo = team.stringOrNull("logo"),
                venue = item.optJSONObject("venue")?.stringOrNull("city")
            )
        }.filterNotNull()
    }

    suspend fun players(query: String): List<SearchPlayer> = request("/players/search?query=${encode(query)}") { root ->
        val players = root.optJSONArray("results") ?: JSONArray()
        List(players.length()) { index ->
            val item = players.optJSONObject(index) ?: return@List null
            val id = item.optInt("playerID")
            // A missing or non-numeric playerID reads as 0, so that entry is skipped.
            if (id <= 0) return@List null
            // age is null when the key is absent or holds JSON null, and a missing name becomes an
            // empty string.
            SearchPlayer(
                id = id,
                name = item.stringOrNull("name").orEmpty(),
                nationality = item.stringOrNull("nationality"),
                age = if (item.isNull("age")) null else item.optInt("age"),
                photo = item.stringOrNull("photoURL")
            )
        }.filterNotNull()
    }

    private suspend fun <T> request(path: String, decode: (JSONObject) -> T): T = withContext(Dispatchers.IO) {
        val connection = URL(backendUrl("https://api.scores-feed.example$path")).openConnection() as HttpURLConnection
        connection.connectTimeout = 15_000
        connection.readTimeout = 15_000
        connection.setRequestProperty("Accept", "application/json")
        try {
            // A non-2xx status throws IllegalStateException before the body is read, and finally
            // still disconnects.
            check(connection.responseCode in 200..299)
            decode(JSONObject(connection.inputStream.bufferedReader().use { it.readText() }))
        } finally {
            connection.disconnect()
        }
    }

    /**
     * This uses form encoding, so spaces become '+'.
     */
    private fun encode(value: String) = URLEncoder.encode(value, StandardCharsets.UTF_8)

    // Blank values and the literal "null" count as missing.
    private fun JSONObject.stringOrNull(key: String): String? =
        optString(key).takeIf { it.isNotBlank() && !it.equals("null", true) }
}
