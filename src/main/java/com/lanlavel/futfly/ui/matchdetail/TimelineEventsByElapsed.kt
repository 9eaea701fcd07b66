/*
 * Orders match events by elapsed minute, placing events with no elapsed value last.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.matchdetail.MatchEvent

class TimelineEventsByElapsed : Comparator<MatchEvent> {
    override fun compare(a: MatchEvent, b: MatchEvent): Int =
        compareValues(a.elapsed ?: Int.MAX_VALUE, b.elapsed ?: Int.MAX_VALUE)
}
