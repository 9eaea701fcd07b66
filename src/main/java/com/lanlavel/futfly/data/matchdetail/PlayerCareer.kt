/*
 * Immutable bundle of a player's transfers and trophies, where the sidelined list defaults to
 * empty and the availability text to null.
 */
package com.lanlavel.futfly.data.matchdetail

data class PlayerCareer(
    val transfers: List<PlayerTransfer>,
    val trophies: List<PlayerTrophy>,
    val sidelined: List<PlayerSidelined> = emptyList(),
    val sidelinedAvailability: String? = null
)
