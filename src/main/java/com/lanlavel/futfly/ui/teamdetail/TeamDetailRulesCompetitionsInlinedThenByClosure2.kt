package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.matchdetail.TeamCompetition
import java.util.Comparator

class TeamDetailRulesCompetitionsInlinedThenByClosure2<T>(
    private val baseComparator: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = baseComparator.compare(a, b)
        return if (previousCompare != 0) {
            previousCompare
        } else {
            compareValues((a as TeamCompetition).leagueID, (b as TeamCompetition).leagueID)
        }
    }
}
