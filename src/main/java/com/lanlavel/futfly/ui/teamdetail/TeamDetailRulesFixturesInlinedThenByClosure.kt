package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.live.LiveFixture
import java.util.Comparator

class TeamDetailRulesFixturesInlinedThenByClosure<T>(
    private val baseComparator: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = baseComparator.compare(a, b)
        return if (previousCompare != 0) {
            previousCompare
        } else {
            compareValues((a as LiveFixture).id, (b as LiveFixture).id)
        }
    }
}
