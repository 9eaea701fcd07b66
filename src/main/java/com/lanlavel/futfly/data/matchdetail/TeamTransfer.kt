package com.lanlavel.futfly.data.matchdetail

/** Takım transferi. */
data class TeamTransfer(
    val playerID: Int,
    val playerName: String,
    val playerPhotoUrl: String?,
    val date: String?,
    val fromID: Int,
    val fromName: String?,
    val toID: Int,
    val toName: String?,
    val type: String?,
) {
    /** Bu takıma geldi mi (IN), yoksa buradan ayrıldı mı (OUT)? */
    fun incoming(teamID: Int): Boolean = toID == teamID
}
