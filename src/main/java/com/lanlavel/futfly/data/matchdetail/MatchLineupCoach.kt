/*
 * Holds a team coach's name, with an optional id and photo URL.
 */
package com.lanlavel.futfly.data.matchdetail

data class MatchLineupCoach(
    val id: Int?,
    val name: String,
    val photoUrl: String?
)
