/*
 * Cancels whichever of the four shared match-detail coroutine jobs are set when the Compose effect
 * is disposed; an empty (null) slot is skipped rather than cancelled.
 */
package com.lanlavel.futfly.ui.matchdetail

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Job

class CancelMatchDetailJobsOnDispose(
    private val job: MutableState<Job?>,
    private val lineupsJob: MutableState<Job?>,
    private val homeFormJob: MutableState<Job?>,
    private val awayFormJob: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        job.value?.cancel()
        lineupsJob.value?.cancel()
        homeFormJob.value?.cancel()
        awayFormJob.value?.cancel()
    }
}
