/*
 * Orders fixtures oldest kickoff first, the reverse of the head-to-head ordering.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.live.LiveFixture

import kotlin.comparisons.compareValues

class RecentFormByKickoff : Comparator<LiveFixture> {

    override fun compare(a: LiveFixture, b: LiveFixture): Int = compareValues(a.kickoff, b.kickoff)

}
