/*
 * Loads a team's squad by team id as a suspend function value that a caller runs inside a
 * coroutine.
 */
package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.matchdetail.MatchDetailRepository
import com.lanlavel.futfly.data.matchdetail.TeamSquadMember

import kotlinx.coroutines.CoroutineScope

internal class SquadLoad(
    private val repository: MatchDetailRepository,
    private val team: TeamDetailTeam,
) : suspend (CoroutineScope) -> Result<List<TeamSquadMember>> {
    /**
     * A repository exception comes back as a failed Result, so the caller handles success and
     * failure in one place.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<List<TeamSquadMember>> =
        runCatching { repository.teamSquad(team.id) }
}
