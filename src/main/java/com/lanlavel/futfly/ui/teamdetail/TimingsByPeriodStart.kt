/*
 * Orders timings by the number before the first hyphen of their period, so "16-30" sorts as 16;
 * unparsable periods sort last.
 */
package com.lanlavel.futfly.ui.teamdetail

import java.util.Comparator

class TimingsByPeriodStart : Comparator<TeamDetailRules.Timing> {
    override fun compare(a: TeamDetailRules.Timing, b: TeamDetailRules.Timing): Int =
        compareValues(
            a.period.substringBefore('-').toIntOrNull() ?: Int.MAX_VALUE,
            b.period.substringBefore('-').toIntOrNull() ?: Int.MAX_VALUE,
        )
}
