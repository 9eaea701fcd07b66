/*
 * Adds a final tiebreak for standing rows. The wrapped comparator decides first, and team ids are
 * compared only when it returns zero, as for two unranked rows.
 */
package com.lanlavel.futfly.ui.leagues

import com.lanlavel.futfly.data.matchdetail.MatchStandingRow
import java.util.Comparator
import kotlin.comparisons.compareValues

class StandingRowsThenByTeamId(private val previous: Comparator<MatchStandingRow>) : Comparator<MatchStandingRow> {
    override fun compare(a: MatchStandingRow, b: MatchStandingRow): Int {
        val result = previous.compare(a, b)
        return if (result != 0) result
        else compareValues(a.teamID, b.teamID)
    }
}
