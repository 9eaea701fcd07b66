/*
 * Orders players by contributions, highest first, by swapping the arguments to compareValues.
 */
package com.lanlavel.futfly.ui.matchdetail

internal class LeadersByContributionsDescending : Comparator<PlayersRules.Player> {
    override fun compare(
        a: PlayersRules.Player,
        b: PlayersRules.Player,
    ): Int = compareValues(b.contributions, a.contributions)
}
