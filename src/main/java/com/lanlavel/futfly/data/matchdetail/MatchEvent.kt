/*
 * Holds one match event: teamId, type and detail are required, while timing, names, ids and
 * comments may be null.
 */
package com.lanlavel.futfly.data.matchdetail

data class MatchEvent(
    val elapsed: Int?,
    val extra: Int?,
    val teamId: Int,
    val playerName: String?,
    val assistName: String?,
    val type: String,
    val detail: String,
    val comments: String?,
    val teamName: String? = null,
    val playerId: Int? = null,
    val assistId: Int? = null,
)
