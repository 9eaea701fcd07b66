package com.lanlavel.futfly.ui.matchdetail

import androidx.compose.runtime.MutableState

import com.lanlavel.futfly.data.matchdetail.MatchDetailRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class RecentFormRefreshAction(
    private val scope: CoroutineScope,
    private val homeFormJobDelegate: MutableState<Job?>,
    private val awayFormJobDelegate: MutableState<Job?>,
    private val homeFormStateDelegate: MutableState<MatchDetailRules.RecentFormState>,
    private val awayFormStateDelegate: MutableState<MatchDetailRules.RecentFormState>,
    private val repository: MatchDetailRepository,
) : (Int, Boolean) -> Unit {
    override fun invoke(teamId: Int, refresh: Boolean) {
        refreshRecentForm(scope, homeFormJobDelegate, awayFormJobDelegate, homeFormStateDelegate, awayFormStateDelegate, repository, teamId, refresh)
    }
}
