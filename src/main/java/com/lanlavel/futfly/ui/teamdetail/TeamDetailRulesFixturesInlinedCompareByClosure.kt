package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.live.LiveFixture
import java.util.Comparator

class TeamDetailRulesFixturesInlinedCompareByClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as LiveFixture).kickoff, (b as LiveFixture).kickoff)
}
