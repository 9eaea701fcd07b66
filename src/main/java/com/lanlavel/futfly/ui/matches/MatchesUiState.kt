package com.lanlavel.futfly.ui.matches

import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matches.MatchesDataFreshness
import java.time.Instant

// Matches screen state for the selected day offset.
data class MatchesUiState(
    val selectedOffset: Int=0,
    val fixtures: List<LiveFixture> = emptyList(),
    val isInitialLoading: Boolean=true,
    val isRefreshing: Boolean=false,
    val hasError: Boolean=false,
    val freshness: MatchesDataFreshness?=null,
    val lastUpdated: Instant?=null,
)
