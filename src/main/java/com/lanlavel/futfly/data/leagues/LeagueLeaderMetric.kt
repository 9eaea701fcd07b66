/*
 * Pairs a titled secondary statistic with its integer value for a leader row.
 */
package com.lanlavel.futfly.data.leagues

data class LeagueLeaderMetric(
    val title: String,
    val value: Int
)
