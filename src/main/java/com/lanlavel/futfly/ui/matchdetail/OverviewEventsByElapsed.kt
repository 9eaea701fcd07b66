/*
 * Orders match events by elapsed ascending, counting a null elapsed as 0, so it sorts level with
 * minute 0.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.matchdetail.MatchEvent

import kotlin.comparisons.compareValues

class OverviewEventsByElapsed : Comparator<MatchEvent> {

    override fun compare(a: MatchEvent, b: MatchEvent): Int {
        return compareValues(a.elapsed ?: 0, b.elapsed ?: 0)
    }

}
