/*
 * Bundles the matches view model, a coroutine scope and the shell's state holders into one object
 * that is itself a (FutFlyTab) -> Unit, so it can be passed wherever a tab callback is expected.
 * Each call forwards everything it holds, plus the chosen tab, to openRootTab. It keeps the
 * MutableState holders themselves rather than their values, so every call works on the current
 * state.
 */
package com.lanlavel.futfly.ui.shell

import androidx.compose.runtime.MutableState
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.ui.leagues.LeagueDetailLeague
import com.lanlavel.futfly.ui.matches.MatchesViewModel
import com.lanlavel.futfly.ui.playerdetail.PlayerMatchContext
import com.lanlavel.futfly.ui.teamdetail.TeamDetailTeam
import kotlinx.coroutines.CoroutineScope

internal class OpenRootTabAction(
    private val matchesViewModel: MatchesViewModel,
    private val scope: CoroutineScope,
    private val selectedTab: MutableState<FutFlyTab>,
    private val liveActivation: MutableState<Int>,
    private val leaguesActivation: MutableState<Int>,
    private val matchdayActivation: MutableState<Int>,
    private val searchActivation: MutableState<Int>,
    private val settingsOpen: MutableState<Boolean>,
    private val detailFixtureId: MutableState<Int?>,
    private val detailFixture: MutableState<LiveFixture?>,
    private val detailLeague: MutableState<LeagueDetailLeague?>,
    private val detailTeam: MutableState<TeamDetailTeam?>,
    private val detailPlayerId: MutableState<Int?>,
    private val detailPlayerMatchContext: MutableState<PlayerMatchContext?>,
) : (FutFlyTab) -> Unit {
    /**
     * The argument order must match the parameters of openRootTab, with the requested tab passed
     * last.
     */
    override fun invoke(tab: FutFlyTab) = openRootTab(
        matchesViewModel,
        scope,
        selectedTab,
        liveActivation,
        leaguesActivation,
        matchdayActivation,
        searchActivation,
        settingsOpen,
        detailFixtureId,
        detailFixture,
        detailLeague,
        detailTeam,
        detailPlayerId,
        detailPlayerMatchContext,
        tab,
    )
}
