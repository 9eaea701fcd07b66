/*
 * Direction of a goal forecast: over, under or balanced.
 */
package com.lanlavel.futfly.ui.matchdetail

enum class MatchPreviewGoalTrend {
    OVER,
    UNDER,
    BALANCED,
}
