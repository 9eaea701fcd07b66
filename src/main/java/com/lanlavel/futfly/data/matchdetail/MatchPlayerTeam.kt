/*
 * Groups one team's id, name, optional logo address and its list of match players.
 */
package com.lanlavel.futfly.data.matchdetail

data class MatchPlayerTeam(
    val teamId: Int,
    val name: String,
    val logoUrl: String?,
    val players: List<MatchPlayer>
)
