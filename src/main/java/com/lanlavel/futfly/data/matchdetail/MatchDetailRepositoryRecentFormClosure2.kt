package com.lanlavel.futfly.data.matchdetail

import com.lanlavel.futfly.data.backendUrl
import com.lanlavel.futfly.data.live.FixtureJsonParser
import com.lanlavel.futfly.data.live.LiveFixture
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

/** Loads a team's last five fixtures for its form (GET /fixtures?team={id}&last=5). */
internal class MatchDetailRepositoryRecentFormClosure2(
    private val teamID: Int,
) : suspend (CoroutineScope) -> List<LiveFixture> {
    override suspend fun invoke(scope: CoroutineScope): List<LiveFixture> {
        require(teamID > 0)
        val connection = (URL(backendUrl("https://api.scores.example/fixtures?team=$teamID&last=5"))
            .openConnection() as HttpURLConnection)
        try {
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("Accept", "application/json")
            val code = connection.responseCode
            check(code in 200..299)
            val text = connection.inputStream.bufferedReader()
                .use { it.readText() }
            return FixtureJsonParser
                .parse(JSONObject(text).optJSONArray("response") ?: JSONArray())
        } finally {
            connection.disconnect()
        }
    }
}
