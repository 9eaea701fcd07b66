/*
 * Holds a league's id and name with nullable details; season defaults to null.
 */
package com.lanlavel.futfly.data.live

data class LiveLeague(
    val id: Int,
    val name: String,
    val country: String?,
    val round: String?,
    val logoUrl: String?,
    val season: Int? = null,
)
