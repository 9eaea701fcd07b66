/*
 * Pairs an analytics label with a string value and a prominence flag, which is false unless set.
 */
package com.lanlavel.futfly.ui.playerdetail

internal data class PlayerAnalyticsMetric(
    val label: PlayerAnalyticsLabel,
    val value: String,
    val prominent: Boolean = false,
)
