/*
 * Holds one ranked player row in a league leader list, with its headline value, extra metrics and
 * category.
 */
package com.lanlavel.futfly.data.leagues

data class LeagueLeader(
    val rank: Int,
    val playerID: Int,
    val playerName: String,
    val playerPhotoUrl: String?,
    val teamID: Int,
    val teamName: String,
    val teamLogoUrl: String?,
    val primaryValue: Int,
    val secondaryMetrics: List<LeagueLeaderMetric>,
    val category: LeagueLeaderCategory
) {
    /**
     * Joins category, rank and player, e.g. "SCORERS-1-42", so one player gets distinct keys
     * across categories.
     */
    val id: String
        get() = "${category.name}-$rank-$playerID"
}
