package com.lanlavel.futfly.data.matchdetail

/** Kariyer geçmişindeki bir transfer. */
data class PlayerTransfer(
    val date: String?,
    val type: String?,
    val from: String?,
    val to: String?,
)
