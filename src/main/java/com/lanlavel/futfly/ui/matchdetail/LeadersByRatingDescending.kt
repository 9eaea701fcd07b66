/*
 * Orders players by rating, highest first; compareValues places a null rating after every rating.
 */
package com.lanlavel.futfly.ui.matchdetail

internal class LeadersByRatingDescending : Comparator<PlayersRules.Player> {
    override fun compare(
        a: PlayersRules.Player,
        b: PlayersRules.Player,
    ): Int = compareValues(b.rating, a.rating)
}
