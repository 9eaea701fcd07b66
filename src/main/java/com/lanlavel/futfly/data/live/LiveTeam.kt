/*
 * Holds a team's id, name and an optional logo URL.
 */
package com.lanlavel.futfly.data.live

data class LiveTeam(
    val id: Int,
    val name: String,
    val logoUrl: String?,
)
