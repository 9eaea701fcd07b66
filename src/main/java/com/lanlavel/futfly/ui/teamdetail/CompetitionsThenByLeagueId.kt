/*
 * Wraps another competition comparator and settles its ties by ascending league ID. For example, a
 * base result of 0 with IDs 39 and 2 puts 2 first.
 */
package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.matchdetail.TeamCompetition
import java.util.Comparator

class CompetitionsThenByLeagueId(
    private val baseComparator: Comparator<TeamCompetition>,
) : Comparator<TeamCompetition> {
    override fun compare(a: TeamCompetition, b: TeamCompetition): Int {
        val previousCompare = baseComparator.compare(a, b)
        return if (previousCompare != 0) {
            previousCompare
        } else {
            compareValues(a.leagueID, b.leagueID)
        }
    }
}
