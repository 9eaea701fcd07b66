package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.live.LiveFixture
import java.util.Comparator

class TeamDetailRulesRecentInlinedSortedByDescendingClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((b as LiveFixture).kickoff, (a as LiveFixture).kickoff)
}
