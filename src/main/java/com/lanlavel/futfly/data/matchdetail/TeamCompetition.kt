package com.lanlavel.futfly.data.matchdetail

/** Takımın bir sezonda yer aldığı müsabaka. */
data class TeamCompetition(
    val leagueID: Int,
    val name: String,
    val country: String?,
    val logoUrl: String?,
    val season: Int,
)
