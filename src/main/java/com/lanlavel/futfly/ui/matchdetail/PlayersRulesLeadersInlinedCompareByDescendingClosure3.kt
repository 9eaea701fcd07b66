package com.lanlavel.futfly.ui.matchdetail

class PlayersRulesLeadersInlinedCompareByDescendingClosure3<T> : Comparator<T> {
    override fun compare(
        a: T,
        b: T,
    ): Int =
        compareValues(
            (b as PlayersRules.Player).item.keyPasses ?: 0,
            (a as PlayersRules.Player).item.keyPasses ?: 0,
        )
}
