package com.lanlavel.futfly.ui.matchdetail

class PlayersRulesTeamsLambdaInlinedCompareByClosure14x1<T> : Comparator<T> {
    override fun compare(
        a: T,
        b: T,
    ): Int =
        compareValues(
            (a as PlayersRules.Player).substitute,
            (b as PlayersRules.Player).substitute,
        )
}
