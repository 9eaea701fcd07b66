package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.matchdetail.MatchDetailRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Fetches the team's next fixtures, last fixtures, squad and transfers in
 * parallel and returns their results in that order.
 */
internal class TeamDetailScreenTeamDetailScreenLoadResultClosure1x1(
    private val repository: MatchDetailRepository,
    private val team: TeamDetailTeam
) : suspend (CoroutineScope) -> List<Result<List<Any>>> {
    override suspend fun invoke(scope: CoroutineScope): List<Result<List<Any>>> {
        val next = scope.async(block = TeamDetailScreenTeamDetailScreenLoadResultNextClosure1x1x1(repository, team))
        val last = scope.async(block = TeamDetailScreenTeamDetailScreenLoadResultLastClosure1x1x1(repository, team))
        val squadResult =
            scope.async(block = TeamDetailScreenTeamDetailScreenLoadResultSquadResultClosure1x1x1(repository, team))
        val transferResult =
            scope.async(block = TeamDetailScreenTeamDetailScreenLoadResultTransferResultClosure1x1x1(repository, team))
        return listOf(next.await(), last.await(), squadResult.await(), transferResult.await())
    }
}
