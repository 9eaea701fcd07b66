/*
 * Wraps the recent-form refresh as an (Int, Boolean) -> Unit function value, so callers can pass
 * it as a plain lambda.
 */
package com.lanlavel.futfly.ui.matchdetail

import androidx.compose.runtime.MutableState

import com.lanlavel.futfly.data.matchdetail.MatchDetailRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class RecentFormRefreshAction(
    private val scope: CoroutineScope,
    private val homeFormJob: MutableState<Job?>,
    private val awayFormJob: MutableState<Job?>,
    private val homeForm: MutableState<MatchDetailRules.RecentFormState>,
    private val awayForm: MutableState<MatchDetailRules.RecentFormState>,
    private val repository: MatchDetailRepository,
) : (Int, Boolean) -> Unit {
    /**
     * Passes the team id and refresh flag, plus the captured scope, both job slots, both form
     * states and the repository, to refreshRecentForm unchanged.
     */
    override fun invoke(teamId: Int, refresh: Boolean) {
        refreshRecentForm(scope, homeFormJob, awayFormJob, homeForm, awayForm, repository, teamId, refresh)
    }
}
