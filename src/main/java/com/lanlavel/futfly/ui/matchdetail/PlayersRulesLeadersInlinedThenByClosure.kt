package com.lanlavel.futfly.ui.matchdetail

class PlayersRulesLeadersInlinedThenByClosure<T>(private val base: Comparator<T>) : Comparator<T> {
    override fun compare(
        a: T,
        b: T,
    ): Int = base.compare(a, b).takeIf { it != 0 } ?: compareValues((a as PlayersRules.Player).item.id, (b as PlayersRules.Player).item.id)
}
