/*
 * Pairs a nullable standing rank with a nullable points total for one team.
 */
package com.lanlavel.futfly.data.matchdetail

data class MatchStanding(
    val rank: Int?,
    val points: Int?
)
