/*
 * Holds one lineup player; only the name is required, and every other field may be null.
 */
package com.lanlavel.futfly.data.matchdetail

data class MatchLineupPlayer(
    val id: Int?,
    val name: String,
    val number: Int?,
    val position: String?,
    val grid: String?,
    val photoUrl: String?
)
