package com.lanlavel.futfly.ui.matchdetail

class PlayersRulesLeadersInlinedThenByDescendingClosure<T>(private val base: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        base.compare(a, b).takeIf { it != 0 }
            ?: compareValues((b as PlayersRules.Player).item.minutes ?: -1, (a as PlayersRules.Player).item.minutes ?: -1)
}
