/*
 * Loads a team's upcoming fixtures by team id as a suspend function value that a caller runs in a
 * coroutine.
 */
package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchDetailRepository

import kotlinx.coroutines.CoroutineScope

internal class UpcomingFixturesLoad(
    private val repository: MatchDetailRepository,
    private val team: TeamDetailTeam,
) : suspend (CoroutineScope) -> Result<List<LiveFixture>> {
    /**
     * An exception from the repository becomes a failed Result, so the caller gets either the list
     * or the error.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<List<LiveFixture>> =
        runCatching { repository.teamUpcomingFixtures(team.id) }
}
