/*
 * Fetches one league season's standings through the given repository and returns one flat list of
 * rows.
 */
package com.lanlavel.futfly.data.matchdetail

import com.lanlavel.futfly.data.backendUrl
import kotlinx.coroutines.CoroutineScope

/** Loads a league table (GET /standings?league={id}&season=YYYY) and keeps its first group. */
internal class StandingsRequest(
    private val leagueID: Int,
    private val season: Int,
    private val repository: MatchDetailRepository,
) : suspend (CoroutineScope) -> List<MatchStandingRow> {
    override suspend fun invoke(scope: CoroutineScope): List<MatchStandingRow> {
        // A zero or negative league or season fails with IllegalArgumentException before any
        // request.
        require(leagueID > 0 && season > 0)
        val root = repository.requestJson(backendUrl("https://api.scores.example/standings?league=$leagueID&season=$season"))
        // optJSONArray yields null when response is absent.
        return repository.parseStandings(root.optJSONArray("response"), leagueID, season)
    }
}
