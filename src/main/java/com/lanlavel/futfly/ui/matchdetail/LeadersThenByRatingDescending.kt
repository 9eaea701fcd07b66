/*
 * Breaks ties left by base with rating, highest first; a missing rating counts as -1.0, below any
 * real rating.
 */
package com.lanlavel.futfly.ui.matchdetail

internal class LeadersThenByRatingDescending(private val base: Comparator<PlayersRules.Player>) : Comparator<PlayersRules.Player> {
    override fun compare(
        a: PlayersRules.Player,
        b: PlayersRules.Player,
    ): Int = base.compare(a, b).takeIf { it != 0 } ?: compareValues(b.rating ?: -1.0, a.rating ?: -1.0)
}
