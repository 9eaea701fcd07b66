package com.lanlavel.futfly.ui.matchdetail

class PlayersRulesTeamsLambdaInlinedThenByClosure14x1<T>(private val base: Comparator<T>) : Comparator<T> {
    override fun compare(
        a: T,
        b: T,
    ): Int =
        base.compare(a, b).takeIf { it != 0 } ?: compareValues(
            (a as PlayersRules.Player).let {
                if (it.substitute) PlayersRules.substitutionMinute(it.summary.substitutionIn) else it.starterOrder
            },
            (b as PlayersRules.Player).let {
                if (it.substitute) PlayersRules.substitutionMinute(it.summary.substitutionIn) else it.starterOrder
            },
        )
}
