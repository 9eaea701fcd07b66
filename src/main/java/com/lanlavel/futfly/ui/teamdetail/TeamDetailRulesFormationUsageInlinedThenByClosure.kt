package com.lanlavel.futfly.ui.teamdetail

import java.util.Comparator

class TeamDetailRulesFormationUsageInlinedThenByClosure<T>(
    private val baseComparator: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = baseComparator.compare(a, b)
        return if (previousCompare != 0) {
            previousCompare
        } else {
            compareValues((a as Pair<String, Int>).first, (b as Pair<String, Int>).first)
        }
    }
}
