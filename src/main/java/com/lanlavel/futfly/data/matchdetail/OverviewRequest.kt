/*
 * Builds the overview for one fixture as a suspend function value. Three coroutines started in the
 * caller's scope fetch their parts, and the results are combined only after every one has
 * finished.
 */
package com.lanlavel.futfly.data.matchdetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class OverviewRequest(
    private val id: Int,
    private val repository: MatchDetailRepository
) : suspend (CoroutineScope) -> MatchDetailOverview {

    // Loads events, statistics and players in parallel and waits for all three.
    override suspend fun invoke(scope: CoroutineScope): MatchDetailOverview {
        // A non-positive id throws IllegalArgumentException before any coroutine starts.
        require(id > 0)
        val events = scope.async(block = OverviewEventsRequest(repository, id))
        val statistics = scope.async {
            repository.requestArray("/fixtures/statistics?fixture=$id") { repository.parseStatistics(it) }
        }
        val players = scope.async(block = OverviewPlayersRequest(repository, id))
        return MatchDetailOverview(events.await(), statistics.await(), players.await())
    }
}
