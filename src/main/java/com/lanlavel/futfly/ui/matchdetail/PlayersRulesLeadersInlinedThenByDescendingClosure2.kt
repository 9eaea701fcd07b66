package com.lanlavel.futfly.ui.matchdetail

class PlayersRulesLeadersInlinedThenByDescendingClosure2<T>(private val base: Comparator<T>) : Comparator<T> {
    override fun compare(
        a: T,
        b: T,
    ): Int = base.compare(a, b).takeIf { it != 0 } ?: compareValues((b as PlayersRules.Player).rating ?: -1.0, (a as PlayersRules.Player).rating ?: -1.0)
}
