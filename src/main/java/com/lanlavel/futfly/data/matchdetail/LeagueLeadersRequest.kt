/*
 * Requests a league's leaders for one season and category over HTTP. It hands the raw "response"
 * array to the repository for parsing. The category supplies the path, league and season form the
 * query, and a scope parameter is added for some leagues. Non-2xx statuses throw
 * IllegalStateException, and the finally block disconnects the connection.
 */
package com.lanlavel.futfly.data.matchdetail

import com.lanlavel.futfly.data.leagues.LeagueLeader
import com.lanlavel.futfly.data.leagues.LeagueLeaderCategory
import com.lanlavel.futfly.data.backendUrl
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class LeagueLeadersRequest(
    private val leagueID: Int,
    private val season: Int,
    private val category: LeagueLeaderCategory,
    private val repository: MatchDetailRepository
) : suspend (CoroutineScope) -> List<LeagueLeader> {
    override suspend fun invoke(scope: CoroutineScope): List<LeagueLeader> {
        require(leagueID > 0 && season > 0)
        // These leagues are restricted to their league stage from the 2024 season on
        val leagueStageLeagues = setOf(2, 3, 848)
        // Example: leagueID 3 with season 2024 appends "&scope=league-stage", while leagueID 3
        // with season 2023, or leagueID 39 in any season, appends nothing.
        val scopeParam = if (leagueStageLeagues.contains(leagueID) && season >= 2024) {
            "&scope=league-stage"
        } else {
            ""
        }
        // The base string has no trailing slash, so category.endpointPath must supply the leading
        // one for the URL to form correctly.
        val connection = (URL(backendUrl(
            "https://api.scores.example" +
                category.endpointPath +
                "?league=$leagueID&season=$season" +
                scopeParam
        )).openConnection() as HttpURLConnection)
        try {
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("Accept", "application/json")
            val code = connection.responseCode
            check(code in 200..299)
            val text = connection.inputStream.bufferedReader()
                .use { it.readText() }
            // The array goes to the repository exactly as optJSONArray returns it, possibly null,
            // together with category, league and season.
            return repository.parseLeagueLeaders(
                JSONObject(text).optJSONArray("response"),
                category,
                leagueID,
                season
            )
        } finally {
            connection.disconnect()
        }
    }
}
