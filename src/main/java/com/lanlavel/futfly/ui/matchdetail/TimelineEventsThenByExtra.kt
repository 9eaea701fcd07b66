/*
 * Refines another comparator: only when it reports a tie are events ordered by extra, with a
 * missing extra counted as 0.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.matchdetail.MatchEvent

class TimelineEventsThenByExtra(
    private val comparator: Comparator<MatchEvent>
) : Comparator<MatchEvent> {
    override fun compare(a: MatchEvent, b: MatchEvent): Int {
        val primary = comparator.compare(a, b)
        return if (primary != 0) primary else compareValues(a.extra ?: 0, b.extra ?: 0)
    }
}
