/*
 * Fetches one player's detail for a season over HTTP and maps the JSON onto a PlayerDetail. The
 * blocking HttpURLConnection calls run directly inside the suspend function. The connection opened
 * after validation is disconnected in the finally block on every exit path. A missing player
 * object, statistics array, first statistics entry or name yields null, while other absent fields
 * become null or default properties.
 */
package com.lanlavel.futfly.data.matchdetail

import com.lanlavel.futfly.data.backendUrl
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class PlayerDetailRequest(
    private val playerID: Int,
    private val season: Int,
    private val repository: MatchDetailRepository
) : suspend (CoroutineScope) -> PlayerDetail? {

    override suspend fun invoke(scope: CoroutineScope): PlayerDetail? {
        // Non-positive player ids or seasons throw IllegalArgumentException before any connection
        // is opened.
        require(playerID > 0 && season > 0)
        val connection = (URL(backendUrl("https://scores-api.example/players/detail?player=$playerID&season=$season"))
            .openConnection() as HttpURLConnection)
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.setRequestProperty("Accept", "application/json")
            // Reading responseCode sends the request; a status outside 200..299 throws
            // IllegalStateException, and the finally block still disconnects.
            check(connection.responseCode in 200..299)
            val root = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            val player = root.optJSONObject("player") ?: return null
            val statistics = root.optJSONArray("statistics") ?: return null
            // Only the first statistics entry supplies the season summary fields below; an empty
            // array returns null.
            val seasonStatistic = statistics.optJSONObject(0) ?: return null
            val games = seasonStatistic.optJSONObject("games")
            val goals = seasonStatistic.optJSONObject("goals")
            val team = seasonStatistic.optJSONObject("team")
            val league = seasonStatistic.optJSONObject("league")
            // Every object entry, the first included, is parsed into the statistics list, and
            // non-object entries are skipped.
            val recentStatistics = buildList {
                for (index in 0 until statistics.length()) {
                    val item = statistics.optJSONObject(index) ?: continue
                    add(repository.parsePlayerStatistic(item))
                }
            }

            // id falls back to 0 through optInt when absent. A missing name makes the whole result
            // null. rating uses NaN as a missing marker, so an absent games object or a missing or
            // non-numeric rating ends up null.
            return PlayerDetail(
                id = player.optInt("id"),
                name = repository.nullableString(player, "name") ?: return null,
                photoUrl = repository.nullableString(player, "photoURL"),
                age = repository.nullableInt(player, "age"),
                nationality = repository.nullableString(player, "nationality"),
                height = repository.nullableString(player, "height"),
                weight = repository.nullableString(player, "weight"),
                position = repository.nullableString(games, "position"),
                appearances = repository.nullableInt(games, "appearances"),
                starts = repository.nullableInt(games, "lineups"),
                minutes = repository.nullableInt(games, "minutes"),
                rating = games?.optDouble("rating", Double.NaN)?.takeIf { !it.isNaN() },
                goals = repository.nullableInt(goals, "total"),
                assists = repository.nullableInt(goals, "assists"),
                teamName = repository.nullableString(team, "name"),
                teamLogoUrl = repository.nullableString(team, "logoURL"),
                leagueName = repository.nullableString(league, "name"),
                season = repository.nullableInt(league, "season"),
                statistics = recentStatistics
            )
        } finally {
            connection.disconnect()
        }
    }
}
