/*
 * When the wrapped comparator reports a tie, orders the two events by the keys
 * TimelineRules.stableKey returns for them, compared with compareValues.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.matchdetail.MatchEvent

class TimelineEventsThenByStableKey(
    private val comparator: Comparator<MatchEvent>,
    private val rules: TimelineRules
) : Comparator<MatchEvent> {
    override fun compare(a: MatchEvent, b: MatchEvent): Int {
        val primary = comparator.compare(a, b)
        return if (primary != 0) primary else compareValues(rules.stableKey(a), rules.stableKey(b))
    }
}
