/*
 * Splits standing rows into ranked and unranked groups, and rows within a group compare equal.
 */
package com.lanlavel.futfly.ui.leagues

import com.lanlavel.futfly.data.matchdetail.MatchStandingRow
import java.util.Comparator
import kotlin.comparisons.compareValues

/** Ranked rows before unranked ones. */
class StandingRowsRankedFirst : Comparator<MatchStandingRow> {
    /**
     * Here false sorts before true, so rank 3 against null gives a negative result.
     */
    override fun compare(a: MatchStandingRow, b: MatchStandingRow): Int =
        compareValues(a.rank == null, b.rank == null)
}
