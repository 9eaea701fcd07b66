/*
 * Keeps the live fixtures screen state in Compose state and refreshes it from the repository.
 * start loads data at once when nothing is shown or the data is stale, then launches a ticker that
 * calls refresh every 30 seconds. stop cancels both jobs. Every refresh captures
 * refreshGeneration, and stop increments it, so a fetch that finishes late cannot overwrite state.
 */
package com.lanlavel.futfly.ui.live

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.lanlavel.futfly.data.live.LiveDataFreshness
import com.lanlavel.futfly.data.live.LiveFixturesRepository
import java.time.Duration
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Controla sincronização, ciclo de vida e atualização em segundo plano da tela.
 */
class LiveMatchesViewModel(
    private val repository: LiveFixturesRepository
) {
    var state: LiveUiState by mutableStateOf(LiveUiState())
        private set

    private var tickerJob: Job? = null
    private var refreshJob: Job? = null
    /**
     * A fetch writes state only while this counter still equals the value it captured at launch.
     */
    private var refreshGeneration: Int = 0

    fun refresh(
        scope: CoroutineScope,
        forceRefresh: Boolean = true
    ) {
        // Only one fetch runs at a time, so ticker calls that arrive during a fetch are dropped,
        // not queued.
        if (refreshJob?.isActive == true) {
            return
        }

        refreshGeneration += 1
        val generation = refreshGeneration

        refreshJob = scope.launch {
            // The full loader shows only before the first success, when lastUpdated is null; after
            // that the refreshing flag is set instead.
            state = state.copy(
                isInitialLoading = state.lastUpdated == null,
                isRefreshing = state.lastUpdated != null,
                hasError = false
            )

            runCatching {
                val result = repository.fetchLiveFixtures(forceRefresh = forceRefresh)
                if (generation == refreshGeneration) {
                    state = state.copy(
                        fixtures = LiveRules.deduplicated(result.fixtures)
                            .filter(LiveRules::isDisplayable),
                        isInitialLoading = false,
                        isRefreshing = false,
                        hasError = false,
                        lastUpdated = result.storedAt,
                        freshness = result.freshness
                    )
                }
            }.onFailure { throwable ->
                if (throwable is CancellationException) {
                    // Rethrowing lets stop() actually end the coroutine instead of the
                    // cancellation being reported as an error.
                    throw throwable
                }
                if (generation == refreshGeneration) {
                    state = state.copy(
                        isInitialLoading = false,
                        isRefreshing = false,
                        hasError = state.fixtures.isEmpty()
                    )
                }
            }
        }
    }

    fun start(scope: CoroutineScope) {
        if (state.lastUpdated == null) {
            // The first load may use cached data, while stale data forces a fetch with
            // forceRefresh set.
            refresh(scope, forceRefresh = false)
        } else if (isStale()) {
            refresh(scope, forceRefresh = true)
        }

        if (tickerJob?.isActive == true) return

        tickerJob = scope.launch {
            // Loops until stop() cancels the job or the scope ends, and the first tick comes 30 s
            // after start.
            while (true) {
                delay(30_000L)
                refresh(scope)
            }
        }
    }

    fun stop() {
        // Incrementing first makes an in-flight fetch ignore its result even if it completes
        // before cancellation takes effect.
        refreshGeneration += 1
        tickerJob?.cancel()
        tickerJob = null
        refreshJob?.cancel()
        refreshJob = null
    }

    fun isStale(now: Instant = Instant.now()): Boolean {
        if (state.freshness == LiveDataFreshness.STALE_CACHE) {
            return true
        }
        val updatedAt = state.lastUpdated ?: return false
        // An update 91 s before now is stale (91 > 90), while exactly 90 s is still fresh.
        return Duration.between(updatedAt, now).seconds > 90
    }
}
