package com.lanlavel.futfly.ui.matchdetail

class PlayersRulesLeadersInlinedCompareByDescendingClosure<T> : Comparator<T> {
    override fun compare(
        a: T,
        b: T,
    ): Int = compareValues((b as PlayersRules.Player).rating, (a as PlayersRules.Player).rating)
}
