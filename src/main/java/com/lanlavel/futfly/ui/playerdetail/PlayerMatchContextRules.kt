/*
 * Display rules for the player's match context: whether it is shown and its score-or-status text.
 */
package com.lanlavel.futfly.ui.playerdetail

object PlayerMatchContextRules {
    fun shouldShow(context: PlayerMatchContext?): Boolean = context != null

    fun scoreOrStatus(context: PlayerMatchContext): String =
        if (context.homeGoals != null && context.awayGoals != null) {
            "${context.homeGoals}–${context.awayGoals}"
        } else {
            // Used when either goal count is null.
            context.statusShort ?: context.statusLong ?: ""
        }
}
