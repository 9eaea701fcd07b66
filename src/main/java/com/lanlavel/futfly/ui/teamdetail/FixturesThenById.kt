/*
 * Wraps another fixture comparator and settles its ties by ascending fixture ID, so fixtures that
 * are equal under the base comparator still come in a fixed order.
 */
package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.live.LiveFixture
import java.util.Comparator

class FixturesThenById(
    private val baseComparator: Comparator<LiveFixture>,
) : Comparator<LiveFixture> {
    override fun compare(a: LiveFixture, b: LiveFixture): Int {
        val previousCompare = baseComparator.compare(a, b)
        return if (previousCompare != 0) {
            previousCompare
        } else {
            compareValues(a.id, b.id)
        }
    }
}
