package com.lanlavel.futfly.ui.search

import androidx.compose.runtime.DisposableEffectResult

/** Cancels in-flight search when the search screen leaves composition. */
class SearchScreenSearchScreenLambdaLambdaInlinedOnDisposeClosure7x6x1(
    private val viewModel: SearchViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.cancel()
    }
}
