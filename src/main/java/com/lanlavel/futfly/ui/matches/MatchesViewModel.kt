/*
 * Holds the state of a fixtures screen for a day chosen by offset from today, and keeps it current
 * from a schedule repository and a live feed. select switches the day and clears the list, load
 * fetches the schedule, and start does a first or stale load, then runs a 30-second ticker that
 * calls load and overlayLive. load and overlayLive share one request job slot and a generation
 * counter. A result is applied only if no later request, select or cancel has bumped the counter
 * and the selected day is unchanged. cancel stops both the request and the ticker, and only start
 * resumes polling.
 */
package com.lanlavel.futfly.ui.matches

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.lanlavel.futfly.data.live.LiveFixturesRepository
import com.lanlavel.futfly.data.matches.MatchesDataFreshness
import com.lanlavel.futfly.data.matches.MatchesFixturesRepository
import com.lanlavel.futfly.ui.live.LiveRules
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MatchesViewModel(
    private val repository: MatchesFixturesRepository,
    private val liveRepository: LiveFixturesRepository = LiveFixturesRepository(),
) {
    /**
     * Compose snapshot state, so every reassignment of the copied UI state triggers recomposition;
     * only this class writes it.
     */
    var state: MatchesUiState by mutableStateOf(MatchesUiState())
        private set

    private var request: Job? = null
    private var ticker: Job? = null
    /**
     * Each coroutine captures this value at launch and drops its result if the value has moved on
     * since.
     */
    private var requestGeneration: Int = 0
    // Background ticker cycle counter: the fixture status is refreshed every
    // cycle (30 s), the schedule only every fourth (~2 min). An already-loaded
    // list is never replaced by a loading state.
    private var refreshCycle = 0

    fun select(offset: Int, scope: CoroutineScope) {
        // Unsupported offsets and re-selecting the current day are ignored, so repeated taps do
        // not wipe the list.
        if (offset !in MatchesRules.supportedOffsets || state.selectedOffset == offset) return
        // Bumped and cancelled before the state is cleared, so an in-flight fetch for the previous
        // day cannot write into the new day.
        requestGeneration += 1
        request?.cancel()
        request = null
        state = state.copy(
            selectedOffset = offset,
            fixtures = emptyList(),
            isInitialLoading = true,
            hasError = false,
            freshness = null,
            lastUpdated = null,
        )
        load(scope, forceRefresh = false)
    }

    fun activateToday(scope: CoroutineScope) {
        if (state.selectedOffset != 0) select(0, scope)
    }

    fun load(scope: CoroutineScope, forceRefresh: Boolean = false) {
        val activeRequest = request
        // A forced load does not cancel a running request. The older coroutine keeps going, but
        // its generation no longer matches, so its result is discarded.
        if (activeRequest?.isActive == true && !forceRefresh) return

        val offset = state.selectedOffset
        requestGeneration += 1
        val generation = requestGeneration
        request = scope.launch {
            // With no lastUpdated, as after select, this shows the initial spinner; once data has
            // loaded, a reload shows isRefreshing instead.
            state = state.copy(
                isInitialLoading = state.lastUpdated == null,
                isRefreshing = state.lastUpdated != null,
                hasError = false,
            )
            try {
                val response = repository.fetch(selectedDate(offset), forceRefresh)
                if (generation != requestGeneration || state.selectedOffset != offset) return@launch
                state = state.copy(
                    fixtures = MatchesRules.fixturesForDate(response.fixtures, selectedDate(offset)),
                    isInitialLoading = false,
                    isRefreshing = false,
                    hasError = false,
                    freshness = response.freshness,
                    lastUpdated = response.storedAt,
                )
                // Neighbouring days are warmed only after a successful result for the current day.
                prefetchAdjacent(scope, offset)
            } catch (exception: CancellationException) {
                // Rethrown so that cancelling the job stops the coroutine instead of being treated
                // as a failed fetch.
                throw exception
            } catch (_: Throwable) {
                if (generation != requestGeneration || state.selectedOffset != offset) return@launch
                state = state.copy(
                    isInitialLoading = false,
                    isRefreshing = false,
                    hasError = state.fixtures.isEmpty(),
                )
            }
        }
    }

    fun start(scope: CoroutineScope) {
        if (state.lastUpdated == null) {
            load(scope, forceRefresh = false)
        } else if (isStale()) {
            load(scope, forceRefresh = true)
        }
        // Repeated start calls reuse a running ticker instead of launching a second loop.
        if (ticker?.isActive == true) return
        ticker = scope.launch {
            while (true) {
                delay(30_000L)
                refreshCycle += 1
                // On cycles 4, 8, 12 and so on (every 120 s), load runs first and fills the
                // request slot. The overlayLive call that follows then returns early, so only one
                // request runs.
                if (state.selectedOffset == 0) {
                    // Full schedule request only every fourth cycle.
                    if (refreshCycle % 4 == 0) {
                        load(scope, forceRefresh = true)
                    }
                    overlayLive(scope)
                } else if (state.fixtures.any(LiveRules::isLive)) {
                    // A live match is running on that day - give it the same
                    // fast refresh as the current screen, in the background.
                    overlayLive(scope)
                }
            }
        }
    }

    // Background update of the shown fixtures from the live feed: a listed
    // fixture gets its live version, and reconciliation candidates are
    // resolved via the schedule by ID. This request never flips
    // loading/refreshing.
    private fun overlayLive(scope: CoroutineScope) {
        // Skipped while any request is active or the list is empty, since there is nothing to
        // overlay.
        if (request?.isActive == true || state.fixtures.isEmpty()) return
        val offset = state.selectedOffset
        requestGeneration += 1
        val generation = requestGeneration
        request = scope.launch {
            try {
                val response = liveRepository.fetchLiveFixtures(forceRefresh = true)
                if (generation != requestGeneration || state.selectedOffset != offset) return@launch
                val liveById = response.fixtures.associateBy { it.id }
                // The merge keeps the current list's order and membership; live fixtures that are
                // not listed are ignored.
                val merged = state.fixtures.map { fixture -> liveById[fixture.id] ?: fixture }
                // Ask the schedule directly per ID for the candidates; a
                // failed lookup resolves nothing.
                val stale = MatchesRules.reconciliationCandidates(
                    current = state.fixtures,
                    live = response.fixtures,
                )
                val resolved = runCatching { repository.fetchIds(stale) }
                    .getOrDefault(emptyList())
                // Checked again because the second network call gives cancel or select another
                // chance to intervene.
                if (generation != requestGeneration || state.selectedOffset != offset) return@launch
                state = state.copy(
                    fixtures = MatchesRules.mergeResolved(merged, resolved),
                )
            } catch (exception: CancellationException) {
                throw exception
            } catch (_: Throwable) {
                // Background overlay: keep the schedule list - no error UI.
            }
        }
    }

    // Warms the cache for the days next to the selection; failures are
    // ignored.
    private fun prefetchAdjacent(scope: CoroutineScope, offset: Int) {
        listOf(offset - 1, offset + 1)
            .filter { it in MatchesRules.supportedOffsets }
            .forEach { adjacent ->
                scope.launch {
                    // These jobs are not stored in request, so they neither block load nor are
                    // stopped by cancel. For offset 0, days -1 and 1 are fetched if they are
                    // supported offsets.
                    runCatching { repository.fetch(selectedDate(adjacent), forceRefresh = false) }
                }
            }
    }

    fun cancel() {
        requestGeneration += 1
        request?.cancel()
        request = null
        state = state.copy(isRefreshing = false)
        ticker?.cancel()
        ticker = null
    }

    /**
     * Based on the current date in the system default time zone: offset 0 is today and -1 is
     * yesterday.
     */
    fun selectedDate(offset: Int = state.selectedOffset): LocalDate =
        LocalDate.now().plusDays(offset.toLong())

    fun isStale(now: Instant = Instant.now()): Boolean {
        if (state.freshness == MatchesDataFreshness.STALE_CACHE) return true
        val lastUpdated = state.lastUpdated
        // With no lastUpdated this is false unless the cache is flagged stale. For example, 299 s
        // old is fresh and 300 s is stale.
        return lastUpdated != null && Duration.between(lastUpdated, now).seconds >= 300L
    }
}
