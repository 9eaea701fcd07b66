package com.lanlavel.futfly.ui.settings

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

// Scrolls the guide pager back by one page.
internal class GuidePreviousPage(
  private val pager: PagerState,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    pager.animateScrollToPage(
      pager.currentPage - 1,
    )
  }
}
