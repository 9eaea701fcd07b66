/*
 * Models one standings table row: team id, name and optional logo, with nullable rank, played,
 * goal difference and points; wins, draws and losses default to null when omitted.
 */
package com.lanlavel.futfly.data.matchdetail

data class MatchStandingRow(
    val rank: Int?,
    val teamID: Int,
    val teamName: String,
    val teamLogoUrl: String?,
    val played: Int?,
    val goalDifference: Int?,
    val points: Int?,
    val wins: Int? = null,
    val draws: Int? = null,
    val losses: Int? = null
)
