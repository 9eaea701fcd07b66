/*
 * Fans out one matchday refresh into concurrent sources: a coroutine per date, one for favorite
 * fixtures and, only for the Today range, one for live fixtures. Each source runs its load through
 * model.runSource and then reports its outcome to model.completed, along with the shared
 * anySucceeded and pendingSources references. Results are written to the model's snapshots only
 * while model.isCurrent(request) holds.
 */
package com.lanlavel.futfly.ui.matchday

import java.time.LocalDate
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Body of one `refreshOnce` scope: one source per date, the favorites source and, on Today, live. */
internal class RefreshSources(
    private val dates: List<LocalDate>,
    private val request: MyMatchdayViewModel.RefreshRequest,
    private val model: MyMatchdayViewModel,
    private val anySucceeded: AtomicReference<Boolean?>,
    private val pendingSources: AtomicReference<Int?>,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Every source reports to completed exactly once, so a refresh yields dates.size + 1 reports,
     * plus one more on Today; three dates on Today give five.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        for (date in dates) {
            scope.launch {
                val succeeded = model.runSource(
                    request,
                    DateSourceLoad(model, date, request),
                )
                model.completed(anySucceeded, pendingSources, request, succeeded)
            }
        }

        // Without favorites there is nothing to fetch; the source counts as an empty success.
        if (request.favoriteMatchIds.isEmpty()) {
            // The isCurrent check keeps a superseded request from overwriting the snapshot of a
            // newer one.
            if (model.isCurrent(request)) model.directSnapshot = emptyList()
            // This report is made inline from invoke rather than from a launched coroutine.
            model.completed(anySucceeded, pendingSources, request, true)
        } else {
            scope.launch {
                val succeeded = model.runSource(request) {
                    val fixtures = model.matchesRepository.fetchIds(request.favoriteMatchIds.toList())
                    if (model.isCurrent(request)) model.directSnapshot = fixtures
                }
                model.completed(anySucceeded, pendingSources, request, succeeded)
            }
        }

        // Live is a Today-only overlay.
        if (request.range == MyMatchdayRange.TODAY) {
            scope.launch {
                val succeeded = model.runSource(request) {
                    val response = model.liveRepository.fetchLiveFixtures()
                    if (model.isCurrent(request)) {
                        model.liveSnapshot = response.fixtures
                        // The freshness pair is set together with the fixtures it describes.
                        model.liveFreshness = response.freshness to response.storedAt
                    }
                }
                model.completed(anySucceeded, pendingSources, request, succeeded)
            }
        }
    }
}
