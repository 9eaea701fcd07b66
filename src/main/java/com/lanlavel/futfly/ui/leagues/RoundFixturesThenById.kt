/*
 * Wraps any fixture comparator and breaks its ties by fixture id, which is compared only when the
 * wrapped result is zero.
 */
package com.lanlavel.futfly.ui.leagues

import com.lanlavel.futfly.data.live.LiveFixture
import java.util.Comparator
import kotlin.comparisons.compareValues

class RoundFixturesThenById(private val previous: Comparator<LiveFixture>) : Comparator<LiveFixture> {
    override fun compare(a: LiveFixture, b: LiveFixture): Int {
        val result = previous.compare(a, b)
        return if (result != 0) result
        else compareValues(a.id, b.id)
    }
}
