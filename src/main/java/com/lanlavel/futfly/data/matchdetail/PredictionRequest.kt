package com.lanlavel.futfly.data.matchdetail

import kotlinx.coroutines.CoroutineScope

/**
 * Pre-match prediction for a fixture. Only requested when [loadPrediction] is set; otherwise the result is a
 * successful `null`. A request failure comes back as a failed [Result] instead of being thrown.
 */
internal class PredictionRequest(
    private val loadPrediction: Boolean,
    private val repository: MatchDetailRepository,
    private val id: Int,
) : suspend (CoroutineScope) -> Result<MatchPrediction?> {
    override suspend fun invoke(scope: CoroutineScope): Result<MatchPrediction?> {
        // Skipping gives success(null), so "not requested" stays distinct from a failed load.
        if (!loadPrediction) return Result.success(null)
        return runCatching { repository.requestObject("/fixtures/$id/prediction", repository::parsePrediction) }
    }
}
