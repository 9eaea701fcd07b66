package com.lanlavel.futfly.ui.playerdetail

private data class ContextMetric(
    val label: Int,
    val value: String,
)
