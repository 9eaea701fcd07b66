package com.lanlavel.futfly.ui.teamdetail

import java.util.Comparator

class TeamDetailRulesFormationUsageInlinedCompareByDescendingClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val left = a as Pair<String, Int>
        val right = b as Pair<String, Int>
        return compareValues(right.second, left.second)
    }
}
