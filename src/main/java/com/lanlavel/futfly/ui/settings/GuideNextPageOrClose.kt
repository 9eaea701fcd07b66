package com.lanlavel.futfly.ui.settings

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

// Closes the guide on the last page, otherwise scrolls to the next one.
internal class GuideNextPageOrClose(
  private val index: Int,
  private val onClose: () -> Unit,
  private val pager: PagerState,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    if (index == GuidePage.entries.lastIndex) {
      onClose()
      return
    }
    pager.animateScrollToPage(
      index + 1,
    )
  }
}
