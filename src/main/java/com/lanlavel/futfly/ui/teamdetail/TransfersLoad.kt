/*
 * Loads a team's transfers by team id as a suspend function value that a caller runs inside a
 * coroutine.
 */
package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.matchdetail.MatchDetailRepository
import com.lanlavel.futfly.data.matchdetail.TeamTransfer

import kotlinx.coroutines.CoroutineScope

internal class TransfersLoad(
    private val repository: MatchDetailRepository,
    private val team: TeamDetailTeam,
) : suspend (CoroutineScope) -> Result<List<TeamTransfer>> {
    /**
     * runCatching wraps any exception from the repository in a failed Result instead of letting it
     * propagate.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<List<TeamTransfer>> =
        runCatching { repository.teamTransfers(team.id) }
}
