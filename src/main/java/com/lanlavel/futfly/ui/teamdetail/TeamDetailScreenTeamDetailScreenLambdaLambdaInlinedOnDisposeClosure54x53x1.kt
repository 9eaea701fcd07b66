package com.lanlavel.futfly.ui.teamdetail

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Job

class TeamDetailScreenTeamDetailScreenLambdaLambdaInlinedOnDisposeClosure54x53x1(
    private val jobState: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        jobState.value?.cancel()
    }
}
