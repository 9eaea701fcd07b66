package com.lanlavel.futfly.ui.live

import com.lanlavel.futfly.data.live.LiveFixture

class LiveFixturesThenById(
    private val thenByComparator: Comparator<LiveFixture>,
) : Comparator<LiveFixture> {
    // Falls back to the fixture id when the previous comparator ties
    override fun compare(
        a: LiveFixture,
        b: LiveFixture,
    ): Int {
        val previousCompare = thenByComparator.compare(a, b)
        // Distinct ids never compare equal, so the final order doesn't depend on the input order.
        return if (previousCompare != 0) previousCompare else compareValues(a.id, b.id)
    }
}
