package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.matchdetail.TeamCompetition
import java.util.Comparator

class TeamDetailRulesCompetitionsInlinedThenByClosure<T>(
    private val baseComparator: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = baseComparator.compare(a, b)
        return if (previousCompare != 0) {
            previousCompare
        } else {
            compareValues((a as TeamCompetition).name.lowercase(), (b as TeamCompetition).name.lowercase())
        }
    }
}
