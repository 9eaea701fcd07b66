/*
 * Searches leagues over HTTP on the IO dispatcher and maps the JSON "results" array into
 * ProviderLeague values. The query is URL-encoded, the whole body is read, and entries without a
 * positive leagueID are dropped. The connection is closed whether parsing succeeds or throws.
 */
package com.lanlavel.futfly.data.leagues

import com.lanlavel.futfly.data.backendUrl
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class LeagueSearchRepository {
    suspend fun search(query: String): List<ProviderLeague> = withContext(Dispatchers.IO) {
        // Escapes spaces and reserved characters so the query stays one parameter value, e.g. "la
        // liga" becomes "la+liga".
        val encoded = URLEncoder.encode(query, StandardCharsets.UTF_8)
        val url = URL(backendUrl("https://api.sample-host.example/leagues/search?query=$encoded"))
        val connection = (url.openConnection() as HttpURLConnection).apply {
            // Gives up after 15 seconds connecting or 15 seconds waiting for data.
            connectTimeout = 15000
            readTimeout = 15000
        }
        try {
            // Any non-2xx status, such as 404, throws before the body is read.
            if (connection.responseCode !in 200..299) throw IllegalStateException("Check failed.")
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            // A missing or non-array "results" key yields an empty list instead of an error.
            val results = JSONObject(body).optJSONArray("results") ?: JSONArray()
            buildList {
                for (index in 0 until results.length()) {
                    val item = results.optJSONObject(index) ?: continue
                    val id = item.optInt("leagueID")
                    // optInt returns 0 for a missing or non-numeric leagueID, so such entries are
                    // skipped.
                    if (id <= 0) continue
                    add(
                        ProviderLeague(
                            id = id,
                            name = item.optString("name"),
                            country = item.optString("country").takeIf { it.isNotBlank() && it != "null" },
                            logo = item.optString("logoURL").takeIf { it.isNotBlank() && it != "null" },
                            season = if (item.isNull("season")) null else item.optInt("season"),
                            calendar = item.optString("seasonStyle") == "calendar"
                        )
                    )
                }
            }
        } finally {
            connection.disconnect()
        }
    }
}
