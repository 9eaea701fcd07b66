package com.lanlavel.futfly.ui.matchdetail

import androidx.compose.runtime.MutableState
import com.lanlavel.futfly.data.matchdetail.MatchDetailRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Loads the recent fixtures of [teamId] into the home side's form ([home] true) or the away side's,
 * through the [MatchDetailRules] recent-form states; that side's previous load is cancelled.
 */
internal fun refreshRecentForm(
    scope: CoroutineScope,
    homeFormJob: MutableState<Job?>,
    awayFormJob: MutableState<Job?>,
    homeFormState: MutableState<MatchDetailRules.RecentFormState>,
    awayFormState: MutableState<MatchDetailRules.RecentFormState>,
    repository: MatchDetailRepository,
    teamId: Int,
    home: Boolean,
) {
    val job = if (home) homeFormJob else awayFormJob
    val state = if (home) homeFormState else awayFormState
    // Cancelling first keeps an older, slower load for this side from overwriting the newer
    // result.
    job.value?.cancel()
    state.value = MatchDetailRules.beginRecentFormRefresh(state.value)
    job.value = scope.launch {
        state.value = try {
            MatchDetailRules.recentFormSuccess(repository.recentForm(teamId))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Reads state.value when the failure happens, so the failure builds on the state that
            // beginRecentFormRefresh produced.
            MatchDetailRules.recentFormFailure(state.value)
        }
    }
}
