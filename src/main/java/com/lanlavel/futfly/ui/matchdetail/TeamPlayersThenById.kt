package com.lanlavel.futfly.ui.matchdetail

/** Breaks remaining ties by player id. */
internal class TeamPlayersThenById(private val base: Comparator<PlayersRules.Player>) : Comparator<PlayersRules.Player> {
    /**
     * Makes the order total when the entry order ties, so sorting gives the same result every
     * time.
     */
    override fun compare(a: PlayersRules.Player, b: PlayersRules.Player): Int =
        base.compare(a, b).takeIf { it != 0 } ?: compareValues(a.item.id, b.item.id)
}
