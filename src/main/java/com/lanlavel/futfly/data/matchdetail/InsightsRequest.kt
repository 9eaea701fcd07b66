package com.lanlavel.futfly.data.matchdetail

import kotlinx.coroutines.CoroutineScope

/**
 * Pre-match insights for a fixture, fetched as a separate call. A failure comes back as a failed [Result]
 * instead of being thrown.
 */
internal class InsightsRequest(
    private val repository: MatchDetailRepository,
    private val id: Int,
) : suspend (CoroutineScope) -> Result<MatchInsights> {
    /**
     * Both transport and parse errors from parseInsights end up in the failed Result.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<MatchInsights> =
        runCatching { repository.requestObject("/fixtures/$id/insights", repository::parseInsights) }
}
