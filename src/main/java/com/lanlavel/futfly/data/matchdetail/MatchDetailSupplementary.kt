/*
 * Groups nullable insights and prediction with a separate insightsFailed flag.
 */
package com.lanlavel.futfly.data.matchdetail

data class MatchDetailSupplementary(
    val insights: MatchInsights?,
    val insightsFailed: Boolean,
    val prediction: MatchPrediction?,
)
