/*
 * Fetches transfer rows over HTTP and parses the JSON, reading strings through the repository's
 * nullableString helper. Each player's nested transfer list becomes TeamTransfer values. These are
 * then filtered, deduplicated, ordered by NewestTransferFirst and capped.
 */
package com.lanlavel.futfly.data.matchdetail

import com.lanlavel.futfly.data.backendUrl
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

/** Loads a team's transfers: keeps moves into or out of the team, drops duplicates, newest 25 first. */
internal class TeamTransfersRequest(
    private val teamID: Int,
    private val repository: MatchDetailRepository,
) : suspend (CoroutineScope) -> List<TeamTransfer> {

    override suspend fun invoke(scope: CoroutineScope): List<TeamTransfer> {
        // Zero or negative ids throw before any network call; a positive id also guarantees the
        // id-0 fallback below never matches.
        require(teamID > 0)
        val url = URL(backendUrl("https://api.sportsdata.example/transfers?team=$teamID"))
        val conn = url.openConnection() as HttpURLConnection
        try {
            // Both timeouts are 15 seconds in milliseconds, so a stalled server throws instead of
            // waiting forever.
            conn.connectTimeout = 15_000
            conn.readTimeout = 15_000
            conn.setRequestProperty("Accept", "application/json")
            val code = conn.responseCode
            // Any non-2xx code throws IllegalStateException; the finally block still disconnects.
            check(code in 200..299)
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            val root = JSONObject(body)
            // A body without a "response" array gives an empty result, not an error.
            val rows = root.optJSONArray("response") ?: JSONArray()
            val parsed = buildList {
                for (i in 0 until rows.length()) {
                    val row = rows.optJSONObject(i) ?: continue
                    val player = row.optJSONObject("player") ?: continue
                    // A missing id becomes 0 and is removed by the playerID filter below.
                    val playerID = player.optInt("id")
                    val playerName = repository.nullableString(player, "name") ?: continue
                    val updates = row.optJSONArray("transfers") ?: JSONArray()
                    for (j in 0 until updates.length()) {
                        val upd = updates.optJSONObject(j) ?: continue
                        val teams = upd.optJSONObject("teams") ?: continue
                        val out = teams.optJSONObject("out")
                        val inTeam = teams.optJSONObject("in")
                        val outID = out?.optInt("id") ?: 0
                        val inID = inTeam?.optInt("id") ?: 0
                        // With teamID 33, a move with out 33 and in 50 is kept, while one with out
                        // 40 and in 50 is skipped.
                        if (outID != teamID && inID != teamID) continue
                        add(
                            TeamTransfer(
                                playerID,
                                playerName,
                                repository.nullableString(player, "photoURL")
                                    ?: repository.nullableString(player, "photo"),
                                repository.nullableString(upd, "date"),
                                outID,
                                repository.nullableString(out, "name"),
                                inID,
                                repository.nullableString(inTeam, "name"),
                                repository.nullableString(upd, "type"),
                            ),
                        )
                    }
                }
            }.filter { it.playerID > 0 }
            // The key joins five fields; null date or type print as "null", so such rows still
            // collapse. distinctBy keeps the first match.
            val deduped = parsed.distinctBy {
                "${it.playerID}|${it.date}|${it.fromID}|${it.toID}|${it.type}"
            }.sortedWith(NewestTransferFirst())
            // Fewer than 25 remaining transfers are returned as they are.
            return deduped.take(25)
        } finally {
            conn.disconnect()
        }
    }
}
