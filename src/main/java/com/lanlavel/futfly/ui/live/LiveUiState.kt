/*
 * Bundles live fixtures with loading, refresh and error flags, the last update time and data
 * freshness into one state value.
 */
package com.lanlavel.futfly.ui.live

import com.lanlavel.futfly.data.live.LiveDataFreshness
import com.lanlavel.futfly.data.live.LiveFixture
import java.time.Instant

/**
 * The defaults describe a first load: no fixtures, loading in progress, no error and no timestamp.
 */
data class LiveUiState(
    val fixtures: List<LiveFixture> = emptyList(),
    val isInitialLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val hasError: Boolean = false,
    val lastUpdated: Instant? = null,
    val freshness: LiveDataFreshness? = null,
)
