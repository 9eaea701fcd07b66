package com.lanlavel.futfly.ui.matchdetail

class PlayersRulesLeadersInlinedCompareByDescendingClosure2<T> : Comparator<T> {
    override fun compare(
        a: T,
        b: T,
    ): Int = compareValues((b as PlayersRules.Player).contributions, (a as PlayersRules.Player).contributions)
}
