/*
 * Fetches a player's recent match form for the team, league and season taken from one season
 * statistic, capped by limit, and parses the returned matches array.
 */
package com.lanlavel.futfly.data.matchdetail

import com.lanlavel.futfly.data.backendUrl
import kotlinx.coroutines.CoroutineScope

internal class PlayerFormRequest(
    private val statistic: PlayerSeasonStatistic,
    private val playerID: Int,
    private val limit: Int,
    private val repository: MatchDetailRepository
) : suspend (CoroutineScope) -> List<PlayerFormMatch> {

    override suspend fun invoke(scope: CoroutineScope): List<PlayerFormMatch> {
        // Any non-positive team, league or season skips the request and yields an empty list.
        if (statistic.teamID <= 0 || statistic.leagueID <= 0 || statistic.season <= 0) return emptyList()
        val root = repository.requestJson(backendUrl(
            "https://scores-api.example/players/form?player=$playerID&team=${statistic.teamID}" +
                "&season=${statistic.season}&league=${statistic.leagueID}&limit=$limit"
        ))
        // A response without a matches array gives an empty list instead of null.
        return root.optJSONArray("matches")?.let { repository.parsePlayerForm(it) } ?: emptyList()
    }
}
