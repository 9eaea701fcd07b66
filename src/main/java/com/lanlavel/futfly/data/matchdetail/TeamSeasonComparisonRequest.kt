/*
 * Fetches one team's season statistics for a league from the backend and passes the returned
 * "response" object to MatchDetailRepository.parseTeamComparison. The class is itself a suspend
 * function of a CoroutineScope, so callers invoke it like a lambda, though the scope is not read.
 * Each call opens one connection, sets timeouts and headers, reads the body once and disconnects
 * in the finally block, even when a check throws.
 */
package com.lanlavel.futfly.data.matchdetail

import com.lanlavel.futfly.data.backendUrl
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class TeamSeasonComparisonRequest(
    private val teamId: Int,
    private val leagueId: Int,
    private val season: Int,
    private val repository: MatchDetailRepository,
) : suspend (CoroutineScope) -> MatchTeamComparison? {
    override suspend fun invoke(scope: CoroutineScope): MatchTeamComparison? {
        // Bad ids or seasons throw IllegalArgumentException before any connection is opened, so
        // zero and negative values never reach the URL.
        require(teamId > 0 && leagueId > 0 && season > 0)
        val connection = URL(
            backendUrl("https://api.backend.example/teams/statistics?team=$teamId&league=$leagueId&season=$season"),
        ).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.setRequestProperty("Accept", "application/json")
            val code = connection.responseCode
            // Any non-2xx status throws IllegalStateException instead of returning null; null can
            // only come from parseTeamComparison.
            check(code in 200..299)
            val json = JSONObject(
                connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() },
            )
            val response = json.optJSONObject("response")
            // The response must echo the requested team, league and season.
            check(
                response != null &&
                    response.optJSONObject("team")?.optInt("id") == teamId &&
                    response.optJSONObject("league")?.optInt("id") == leagueId &&
                    response.optJSONObject("league")?.optInt("season") == season,
            )
            // The check above smart-casts response to non-null, so it is passed without a null
            // assertion.
            return repository.parseTeamComparison(response)
        } finally {
            connection.disconnect()
        }
    }
}
