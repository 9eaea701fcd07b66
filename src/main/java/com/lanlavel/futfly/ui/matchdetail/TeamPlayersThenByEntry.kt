/*
 * Orders players with the base comparator first, then breaks ties by the substitution-in minute
 * for substitutes and the starter order for starters.
 */
package com.lanlavel.futfly.ui.matchdetail

internal class TeamPlayersThenByEntry(private val base: Comparator<PlayersRules.Player>) : Comparator<PlayersRules.Player> {
    override fun compare(
        a: PlayersRules.Player,
        b: PlayersRules.Player,
    ): Int =
        base.compare(a, b).takeIf { it != 0 } ?: compareValues(
            a.let {
                // Starters and substitutes use different keys, and compareValues puts null keys
                // first.
                if (it.substitute) PlayersRules.substitutionMinute(it.summary.substitutionIn) else it.starterOrder
            },
            b.let {
                if (it.substitute) PlayersRules.substitutionMinute(it.summary.substitutionIn) else it.starterOrder
            },
        )
}
