/*
 * Holds the My Matchday screen state as Compose observable properties and rebuilds it from several
 * sources on each refresh. refresh() stamps each request with a new generation and runs one job at
 * a time, which loops over the newest pending request. Each pass trims the per-day caches to the
 * range's dates and passes shared counters to RefreshSources. completed() drops outdated results,
 * counts down the pending sources, merges all snapshots in publish() and then sets loading and
 * failed.
 */
package com.lanlavel.futfly.ui.matchday

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.lanlavel.futfly.data.live.LiveDataFreshness
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.live.LiveFixturesRepository
import com.lanlavel.futfly.data.matches.MatchesDataFreshness
import com.lanlavel.futfly.data.matches.MatchesFixturesRepository
import java.time.Instant
import java.time.LocalDate
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class MyMatchdayViewModel(
    internal val matchesRepository: MatchesFixturesRepository = MatchesFixturesRepository(),
    internal val liveRepository: LiveFixturesRepository = LiveFixturesRepository(),
) {
    /**
     * Only this class writes these values, and the UI recomposes when they change.
     */
    var fixtures: List<LiveFixture> by mutableStateOf(emptyList())
        private set
    var loading: Boolean by mutableStateOf(false)
        private set
    var failed: Boolean by mutableStateOf(false)
        private set
    var stale: Boolean by mutableStateOf(false)
        private set
    var lastUpdated: Instant? by mutableStateOf(null)
        private set

    private var job: Job? = null
    private var pendingRequest: RefreshRequest? = null
    /**
     * Bumped on every refresh, so any request with an older generation is outdated and its results
     * are dropped.
     */
    private var generation = 0
    /**
     * Per-day fixture and freshness caches, keyed by date and trimmed to the requested range on
     * each pass.
     */
    internal val dateSnapshots = mutableMapOf<LocalDate, List<LiveFixture>>()
    internal val dateFreshness = mutableMapOf<LocalDate, Pair<MatchesDataFreshness, Instant>>()
    internal var directSnapshot: List<LiveFixture> = emptyList()
    internal var liveSnapshot: List<LiveFixture> = emptyList()

    fun refresh(
        scope: CoroutineScope,
        range: MyMatchdayRange,
        favoriteMatchIds: Set<Int>,
    ) {
        generation++
        val request = RefreshRequest(range, favoriteMatchIds, generation)
        pendingRequest = request
        // A running job picks up the newest pending request when its current pass ends.
        if (job?.isActive == true) return
        // The pending request is taken and cleared before each pass, so several calls during one
        // pass lead to a single further pass for the newest.
        job = scope.launch {
            while (pendingRequest != null) {
                val nextRequest = pendingRequest ?: break
                pendingRequest = null
                refreshOnce(nextRequest)
            }
        }
    }

    private suspend fun refreshOnce(request: RefreshRequest) {
        // Loading shows only when nothing is on screen, so a refresh keeps the previous list
        // visible.
        loading = fixtures.isEmpty()
        failed = false
        val dates = datesFor(request.range)
        // Days and live data outside the new range are no longer part of the list.
        dateSnapshots.keys.retainAll(dates)
        dateFreshness.keys.retainAll(dates)
        if (request.range != MyMatchdayRange.TODAY) {
            liveSnapshot = emptyList()
            liveFreshness = null
        }
        // One source per date, one more, and one extra for TODAY: TODAY gives 1 + 1 + 1 = 3 and
        // SEVEN_DAYS gives 7 + 1 = 8.
        val sourceCount = dates.size + 1 + if (request.range == MyMatchdayRange.TODAY) 1 else 0
        val pendingSources = AtomicReference<Int?>(sourceCount)
        val anySucceeded = AtomicReference<Boolean?>(false)
        // Suspends until every child coroutine started inside has finished.
        coroutineScope(
            RefreshSources(dates, request, this, anySucceeded, pendingSources)
        )
    }

    private fun publish() {
        fixtures = MyMatchdayRules.mergeSnapshots(
            dateFixtures = dateSnapshots.values.flatten(),
            directFixtures = directSnapshot,
            liveFixtures = liveSnapshot,
        )
        val freshness = buildList {
            dateFreshness.values.forEach { (value, storedAt) -> add((value == MatchesDataFreshness.STALE_CACHE) to storedAt) }
            liveFreshness?.let { (value, storedAt) -> add((value == LiveDataFreshness.STALE_CACHE) to storedAt) }
        }
        // Stale if any day or the live feed came from a stale cache, and lastUpdated is the newest
        // storedAt, or null if there is none.
        stale = freshness.any { it.first }
        lastUpdated = freshness.maxOfOrNull { it.second }
    }

    internal fun completed(
        anySucceeded: AtomicReference<Boolean?>,
        pendingSources: AtomicReference<Int?>,
        request: RefreshRequest,
        success: Boolean,
    ) {
        // Results of an outdated request are ignored.
        if (!isCurrent(request)) return
        // With three sources, if two fail and the third succeeds with no fixtures, anySucceeded is
        // true, so failed stays false even though the list is empty.
        anySucceeded.set(anySucceeded.get()!! || success)
        pendingSources.set(pendingSources.get()!! - 1)
        publish()
        loading = fixtures.isEmpty() && pendingSources.get()!! > 0
        failed = pendingSources.get()!! == 0 && !anySucceeded.get()!! && fixtures.isEmpty()
    }

    internal var liveFreshness: Pair<LiveDataFreshness, Instant>? = null

    // True only when the block finished and the request is still the current one.
    internal suspend fun runSource(request: RefreshRequest, block: suspend () -> Unit): Boolean =
        try {
            block()
            // A finished block still reports false if a newer refresh started in the meantime.
            request.generation == generation
        } catch (error: CancellationException) {
            // Rethrown so that cancel() or scope cancellation can stop the job.
            throw error
        } catch (error: Throwable) {
            false
        }

    /**
     * Today comes from the system default zone, and SEVEN_DAYS covers today plus the next six
     * days.
     */
    private fun datesFor(range: MyMatchdayRange): List<LocalDate> {
        val today = LocalDate.now()
        return when (range) {
            MyMatchdayRange.TODAY -> listOf(today)
            MyMatchdayRange.TOMORROW -> listOf(today.plusDays(1))
            MyMatchdayRange.SEVEN_DAYS -> (0..6).map { today.plusDays(it.toLong()) }
        }
    }

    internal fun isCurrent(request: RefreshRequest): Boolean = request.generation == generation

    fun cancel() {
        pendingRequest = null
        job?.cancel()
        job = null
    }

    /**
     * The generation keeps two requests with equal range and favorites distinct.
     */
    internal data class RefreshRequest(
        val range: MyMatchdayRange,
        val favoriteMatchIds: Set<Int>,
        val generation: Int,
    )
}
