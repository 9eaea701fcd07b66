/*
 * Models a player who will not take part: a required name with a nullable id, photo address and
 * detail text.
 */
package com.lanlavel.futfly.data.matchdetail

data class MatchUnavailablePlayer(
    val id: Int?,
    val name: String,
    val photoUrl: String?,
    val detail: String?
)
