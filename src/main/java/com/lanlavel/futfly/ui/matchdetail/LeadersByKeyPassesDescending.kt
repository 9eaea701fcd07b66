/*
 * Orders players by key passes, highest first, counting a missing key-pass value as zero.
 */
package com.lanlavel.futfly.ui.matchdetail

internal class LeadersByKeyPassesDescending : Comparator<PlayersRules.Player> {
    override fun compare(
        a: PlayersRules.Player,
        b: PlayersRules.Player,
    ): Int =
        compareValues(
            b.item.keyPasses ?: 0,
            a.item.keyPasses ?: 0,
        )
}
