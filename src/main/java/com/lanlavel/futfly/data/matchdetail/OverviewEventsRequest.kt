/*
 * Loads a fixture's match events by giving repository.requestArray the events path with the
 * fixture id, and parseEvents turns the result into MatchEvent items.
 */
package com.lanlavel.futfly.data.matchdetail

import kotlinx.coroutines.CoroutineScope

internal class OverviewEventsRequest(
    private val repository: MatchDetailRepository,
    private val id: Int
) : suspend (CoroutineScope) -> List<MatchEvent> {
    override suspend fun invoke(scope: CoroutineScope): List<MatchEvent> {
        return repository.requestArray("/fixtures/events?fixture=$id"
        ) { repository.parseEvents(it) }
    }
}
