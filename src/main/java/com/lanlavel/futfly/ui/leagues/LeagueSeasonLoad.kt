/*
 * Runs as a suspend function that takes the caller's scope, so every async child starts in that
 * scope rather than one of its own, and the caller unpacks the returned Triple.
 */
package com.lanlavel.futfly.ui.leagues

import com.lanlavel.futfly.data.leagues.LeagueLeader
import com.lanlavel.futfly.data.leagues.LeagueLeaderCategory
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchDetailRepository
import com.lanlavel.futfly.data.matchdetail.MatchStandingRow
import com.lanlavel.futfly.data.matches.MatchesFixturesRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

// Loads fixtures, standings and every leader category of a league season in parallel;
// each failure is kept in its own Result.
internal class LeagueSeasonLoad(
    private val fixturesRepository: MatchesFixturesRepository,
    private val league: LeagueDetailLeague,
    private val season: Int,
    private val repository: MatchDetailRepository,
) : suspend (CoroutineScope) -> Triple<
        Result<List<LiveFixture>>,
        Result<List<List<MatchStandingRow>>>,
        Map<LeagueLeaderCategory, Result<List<LeagueLeader>>>,
        > {
    override suspend fun invoke(scope: CoroutineScope): Triple<
        Result<List<LiveFixture>>,
        Result<List<List<MatchStandingRow>>>,
        Map<LeagueLeaderCategory, Result<List<LeagueLeader>>>,
        > {
        // runCatching inside each async turns an exception into a failed Result, so one failing
        // request does not fail the others or the awaits below.
        val fixtureDeferred = scope.async { runCatching { fixturesRepository.fetchLeagueSeason(league.id, season) } }
        val standingDeferred = scope.async { runCatching { repository.standingsGroups(league.id, season) } }
        // Each enum entry gets one Deferred that pairs its category with the result, so the
        // results can be keyed after awaiting.
        val leaderDeferred =
            LeagueLeaderCategory.entries.map { category ->
                scope.async { category to runCatching { repository.leagueLeaders(category, league.id, season) } }
            }
        // With three categories, for example, the map holds three entries, each a success or a
        // failure.
        val leaders = leaderDeferred.awaitAll().toMap()
        // All requests already run at once; awaiting fixtures and standings after the leaders
        // orders only the waiting, not the work.
        return Triple(fixtureDeferred.await(), standingDeferred.await(), leaders)
    }
}
