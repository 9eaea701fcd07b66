/*
 * Breaks ties left by base with minutes, most first; a missing value counts as -1 and so falls
 * below zero.
 */
package com.lanlavel.futfly.ui.matchdetail

internal class LeadersThenByMinutesDescending(private val base: Comparator<PlayersRules.Player>) : Comparator<PlayersRules.Player> {
    override fun compare(a: PlayersRules.Player, b: PlayersRules.Player): Int =
        base.compare(a, b).takeIf { it != 0 }
            ?: compareValues(b.item.minutes ?: -1, a.item.minutes ?: -1)
}
