package com.lanlavel.futfly.ui.matchdetail

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Job

class CancelMatchDetailJobsOnDispose(
    private val jobDelegate: MutableState<Job?>,
    private val lineupsJobDelegate: MutableState<Job?>,
    private val homeFormJobDelegate: MutableState<Job?>,
    private val awayFormJobDelegate: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        (jobDelegate.value)?.cancel()
        (lineupsJobDelegate.value)?.cancel()
        (homeFormJobDelegate.value)?.cancel()
        (awayFormJobDelegate.value)?.cancel()
    }
}
