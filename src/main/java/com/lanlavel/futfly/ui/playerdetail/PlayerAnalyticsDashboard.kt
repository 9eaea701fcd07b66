/*
 * Bundles a player's analytics into three separate metric lists plus a list of sections, held
 * together as one data value.
 */
package com.lanlavel.futfly.ui.playerdetail

internal data class PlayerAnalyticsDashboard(
    val primary: List<PlayerAnalyticsMetric>,
    val efficiency: List<PlayerAnalyticsMetric>,
    val per90: List<PlayerAnalyticsMetric>,
    val sections: List<PlayerAnalyticsSection>,
)
