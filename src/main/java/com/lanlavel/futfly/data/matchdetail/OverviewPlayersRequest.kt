/*
 * Loads a fixture's per-team player data by giving repository.requestArray the players path with
 * the fixture id, and parsePlayerTeams turns the result into MatchPlayerTeam items.
 */
package com.lanlavel.futfly.data.matchdetail

import kotlinx.coroutines.CoroutineScope

internal class OverviewPlayersRequest(
    private val repository: MatchDetailRepository,
    private val id: Int
) : suspend (CoroutineScope) -> List<MatchPlayerTeam> {
    override suspend fun invoke(scope: CoroutineScope): List<MatchPlayerTeam> {
        return repository.requestArray("/fixtures/players?fixture=$id"
        ) { repository.parsePlayerTeams(it) }
    }
}
