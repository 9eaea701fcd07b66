/*
 * Holds one titled group of metrics, built only when the list is non-empty.
 */
package com.lanlavel.futfly.ui.playerdetail

internal data class PlayerAnalyticsSection(
    val title: PlayerAnalyticsSectionTitle,
    val metrics: List<PlayerAnalyticsMetric>
)
