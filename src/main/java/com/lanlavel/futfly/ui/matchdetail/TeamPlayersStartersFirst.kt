package com.lanlavel.futfly.ui.matchdetail

/**
 * Puts starters before substitutes because false sorts before true.
 */
internal class TeamPlayersStartersFirst : Comparator<PlayersRules.Player> {
    override fun compare(
        a: PlayersRules.Player,
        b: PlayersRules.Player,
    ): Int =
        compareValues(
            a.substitute,
            b.substitute,
        )
}
