/*
 * Builds a team's competition list for one season by calling the backend directly through
 * HttpURLConnection and reading the JSON "competitions" array into TeamCompetition values, with
 * the repository used only for its nullable field readers. The connection is opened, given
 * timeouts and headers, read once, and closed in the finally block.
 */
package com.lanlavel.futfly.data.matchdetail

import com.lanlavel.futfly.data.backendUrl
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.CoroutineScope

import org.json.JSONArray
import org.json.JSONObject

/**
 * Fetches the competitions a team has fixtures in (GET /teams/{id}/competitions?season=YYYY).
 *
 * An empty result is returned as an empty list; transport, HTTP and JSON failures are thrown.
 * Entries are deduplicated by league and season.
 */
internal class TeamCompetitionsRequest(
    private val teamID: Int,
    private val season: Int,
    private val repository: MatchDetailRepository,
) : suspend (CoroutineScope) -> List<TeamCompetition> {
    override suspend fun invoke(scope: CoroutineScope): List<TeamCompetition> {
        // Throws IllegalArgumentException before any network work when either value is zero or
        // negative.
        require(teamID > 0 && season > 0)
        val connection = URL(backendUrl("https://api.matchfeed.example/teams/$teamID/competitions?season=$season"))
            .openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("Accept", "application/json")
            // Reading responseCode sends the request, so timeouts and headers must be set above
            // it; a non-2xx status throws IllegalStateException.
            check(connection.responseCode in 200..299)
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(body)
            val array = json.optJSONArray("competitions") ?: JSONArray()
            val items = mutableListOf<TeamCompetition>()
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                // optInt gives 0 for a missing or non-numeric field, so such entries are dropped
                // by the check below.
                val leagueID = item.optInt("leagueID")
                val name = repository.nullableString(item, "name") ?: continue
                // Entries without their own season belong to the requested one.
                val itemSeason = repository.nullableInt(item, "season") ?: season
                if (leagueID <= 0 || itemSeason <= 0) continue
                items.add(
                    TeamCompetition(
                        leagueID,
                        name,
                        repository.nullableString(item, "country"),
                        repository.nullableString(item, "logo"),
                        itemSeason,
                    )
                )
            }
            // Keeps the first of any duplicates: two entries for league 39, season 2023 become
            // one, while league 39, season 2024 stays separate.
            return items.distinctBy { "${it.leagueID}:${it.season}" }
        } finally {
            // Runs after a return and after any thrown failure.
            connection.disconnect()
        }
    }
}
