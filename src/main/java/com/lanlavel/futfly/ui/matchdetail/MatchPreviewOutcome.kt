/*
 * Predicted results: outright wins, win-or-draw for either side, or balanced.
 */
package com.lanlavel.futfly.ui.matchdetail

enum class MatchPreviewOutcome {
    HOME_WIN,
    AWAY_WIN,
    HOME_OR_DRAW,
    AWAY_OR_DRAW,
    BALANCED,
}
