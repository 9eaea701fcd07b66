package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.matchdetail.MatchDetailRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Fetches the team's next fixtures, last fixtures, squad and transfers in
 * parallel and returns their results in that order.
 */
internal class TeamDetailLoad(
    private val repository: MatchDetailRepository,
    private val team: TeamDetailTeam
) : suspend (CoroutineScope) -> List<Result<List<Any>>> {
    override suspend fun invoke(scope: CoroutineScope): List<Result<List<Any>>> {
        // All four loads start before any await, so the requests run concurrently. None of them
        // throws, because each load wraps its failure in its own Result.
        val next = scope.async(block = UpcomingFixturesLoad(repository, team))
        val last = scope.async(block = RecentFixturesLoad(repository, team))
        val squadResult =
            scope.async(block = SquadLoad(repository, team))
        val transferResult =
            scope.async(block = TransfersLoad(repository, team))
        // TeamDetailScreen reads results by index in this order: 0 next, 1 last, 2 squad, 3
        // transfers.
        return listOf(next.await(), last.await(), squadResult.await(), transferResult.await())
    }
}
