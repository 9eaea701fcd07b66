/*
 * Fetches the season comparison for a fixture's home and away teams and writes each into its own
 * Compose state. Both requests start in the caller's scope before either is awaited, and each
 * result passes through TeamComparisonRules.preserve before it is assigned.
 */
package com.lanlavel.futfly.ui.matchdetail

import androidx.compose.runtime.MutableState
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchDetailRepository
import com.lanlavel.futfly.data.matchdetail.MatchTeamComparison
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Loads both sides concurrently; a failed load keeps the previously shown comparison.
internal class TeamComparisonLoad(
    private val fixture: LiveFixture,
    private val repository: MatchDetailRepository,
    private val homeState: MutableState<MatchTeamComparison?>,
    private val awayState: MutableState<MatchTeamComparison?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val homeDeferred = scope.async {
            // The !! operators turn a missing season or a null repository reply into an exception,
            // which runCatching records as a failed Result instead of throwing.
            runCatching {
                repository.teamSeasonComparison(
                    teamID = fixture.home.id,
                    leagueID = fixture.league.id,
                    season = fixture.league.season!!
                )!!
            }
        }
        val awayDeferred = scope.async {
            runCatching {
                repository.teamSeasonComparison(
                    teamID = fixture.away.id,
                    leagueID = fixture.league.id,
                    season = fixture.league.season!!
                )!!
            }
        }
        // Home is awaited and applied first, so the away state is not updated until the home
        // request finishes.
        homeState.value = TeamComparisonRules.preserve(homeState.value, homeDeferred.await())
        awayState.value = TeamComparisonRules.preserve(awayState.value, awayDeferred.await())
    }
}
