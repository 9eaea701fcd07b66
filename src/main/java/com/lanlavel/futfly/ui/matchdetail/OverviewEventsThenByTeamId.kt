/*
 * Adds a final tiebreak on teamId ascending, consulted only when the wrapped comparator reports a
 * tie; any nonzero result from it passes through unchanged.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.matchdetail.MatchEvent

import kotlin.comparisons.compareValues

class OverviewEventsThenByTeamId(private val thenBy: Comparator<MatchEvent>) : Comparator<MatchEvent> {

    override fun compare(a: MatchEvent, b: MatchEvent): Int {
        val previousCompare = thenBy.compare(a, b)
        return if (previousCompare != 0) previousCompare else compareValues(a.teamId, b.teamId)
    }

}
