package com.lanlavel.futfly.ui.teamdetail

import java.util.Comparator

class TeamDetailRulesGoalTimingInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues(
            (a as TeamDetailRules.Timing).period.substringBefore('-').toIntOrNull() ?: Int.MAX_VALUE,
            (b as TeamDetailRules.Timing).period.substringBefore('-').toIntOrNull() ?: Int.MAX_VALUE,
        )
}
