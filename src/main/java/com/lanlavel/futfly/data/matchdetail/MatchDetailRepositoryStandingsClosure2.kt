package com.lanlavel.futfly.data.matchdetail

import com.lanlavel.futfly.data.backendUrl
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/** Loads a league table (GET /standings?league={id}&season=YYYY) and keeps its first group. */
internal class MatchDetailRepositoryStandingsClosure2(
    private val leagueID: Int,
    private val season: Int,
    private val repository: MatchDetailRepository,
) : suspend (CoroutineScope) -> List<MatchStandingRow> {
    override suspend fun invoke(scope: CoroutineScope): List<MatchStandingRow> {
        require(leagueID > 0 && season > 0)
        val connection = (URL(backendUrl("https://api.scores.example/standings?league=$leagueID&season=$season"))
            .openConnection() as HttpURLConnection)
        try {
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("Accept", "application/json")
            val code = connection.responseCode
            check(code in 200..299)
            val text = connection.inputStream.bufferedReader()
                .use { it.readText() }
            return repository.parseStandings(JSONObject(text).optJSONArray("response"), leagueID, season)
        } finally {
            connection.disconnect()
        }
    }
}
