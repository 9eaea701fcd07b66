/*
 * Fetches one day's matches in the system time zone and, only while its refresh request is still
 * current, stores the fixtures and their freshness in the view model's per-day maps.
 */
package com.lanlavel.futfly.ui.matchday

import java.time.LocalDate
import java.time.ZoneId

internal class DateSourceLoad(
    private val model: MyMatchdayViewModel,
    private val date: LocalDate,
    private val request: MyMatchdayViewModel.RefreshRequest,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val response = model.matchesRepository.fetch(date, zoneId = ZoneId.systemDefault())
        if (model.isCurrent(request)) {
            model.dateSnapshots[date] = response.fixtures
            model.dateFreshness[date] = response.freshness to response.storedAt
        }
    }
}
