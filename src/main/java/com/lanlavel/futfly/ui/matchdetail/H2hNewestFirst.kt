/*
 * Orders fixtures newest kickoff first, because it swaps the arguments passed to compareValues.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.live.LiveFixture

import kotlin.comparisons.compareValues

class H2hNewestFirst : Comparator<LiveFixture> {

    override fun compare(a: LiveFixture, b: LiveFixture): Int = compareValues(b.kickoff, a.kickoff)

}
