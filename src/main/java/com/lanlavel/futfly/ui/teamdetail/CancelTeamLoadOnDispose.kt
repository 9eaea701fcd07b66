/*
 * Cancels the job held in the shared state when its Compose effect is disposed.
 */
package com.lanlavel.futfly.ui.teamdetail

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Job

class CancelTeamLoadOnDispose(
    private val jobState: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        // A null job is skipped.
        jobState.value?.cancel()
    }
}
