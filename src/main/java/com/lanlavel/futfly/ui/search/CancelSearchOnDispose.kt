package com.lanlavel.futfly.ui.search

import androidx.compose.runtime.DisposableEffectResult

/** Cancels in-flight search when the search screen leaves composition. */
class CancelSearchOnDispose(
    private val viewModel: SearchViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.cancel()
    }
}
