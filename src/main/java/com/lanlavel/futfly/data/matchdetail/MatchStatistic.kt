/*
 * Models one statistic as a type label with a nullable value kept as text rather than a number.
 */
package com.lanlavel.futfly.data.matchdetail

data class MatchStatistic(
    val type: String,
    val value: String?
)
