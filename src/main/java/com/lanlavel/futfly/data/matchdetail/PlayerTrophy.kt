package com.lanlavel.futfly.data.matchdetail

/** Oyuncunun aldığı bir kupa/başarı. */
data class PlayerTrophy(
    val competition: String?,   // Müsabaka
    val country: String?,
    val season: String?,
    val place: String?,
)
