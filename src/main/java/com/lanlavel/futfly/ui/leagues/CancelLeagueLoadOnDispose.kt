/*
 * On Compose effect disposal, cancels whatever league load Job the shared state holds; a null
 * state does nothing.
 */
package com.lanlavel.futfly.ui.leagues

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class CancelLeagueLoadOnDispose(
    private val loadJobState: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        loadJobState.value?.cancel()
    }
}
