/*
 * Fetches a team's squad from the backend and turns each player entry into a TeamSquadMember,
 * using the repository's nullable helpers for the optional fields. Only the players of the first
 * element of the "response" array are read. Entries that are not objects or have no name are
 * skipped, and ids are then filtered and de-duplicated before the list is returned. Each call uses
 * one connection, which is disconnected in finally.
 */
package com.lanlavel.futfly.data.matchdetail

import com.lanlavel.futfly.data.backendUrl
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

internal class TeamSquadRequest(
    private val teamId: Int,
    private val repository: MatchDetailRepository,
) : suspend (CoroutineScope) -> List<TeamSquadMember> {
    override suspend fun invoke(scope: CoroutineScope): List<TeamSquadMember> {
        require(teamId > 0)
        val connection = URL(backendUrl("https://api.backend.example/players/squads?team=$teamId")).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.setRequestProperty("Accept", "application/json")
            val code = connection.responseCode
            check(code in 200..299)
            val json = JSONObject(
                connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() },
            )
            val response = json.optJSONArray("response")
            // A missing or empty "response", or a first element without "players", falls back to
            // an empty array, so the result is an empty list rather than an error.
            val players = response?.optJSONObject(0)?.optJSONArray("players") ?: JSONArray()
            // After building, members with id 0 or below are dropped, which includes entries whose
            // id was missing because optInt yields 0. distinctBy then keeps the first member for
            // each id, so ids [7, 0, 7] give one member with id 7.
            return buildList {
                repeat(players.length()) { index ->
                    val item = players.optJSONObject(index) ?: return@repeat
                    val id = item.optInt("id")
                    // A name is required; entries where the helper returns null are left out,
                    // while position, photo, age and number may be null.
                    val name = repository.nullableString(item, "name") ?: return@repeat
                    add(
                        TeamSquadMember(
                            id,
                            name,
                            repository.nullableString(item, "position"),
                            repository.nullableString(item, "photo"),
                            repository.nullableInt(item, "age"),
                            repository.nullableInt(item, "number"),
                        ),
                    )
                }
            }.filter { it.id > 0 }.distinctBy { it.id }
        } finally {
            connection.disconnect()
        }
    }
}
