/*
 * Orders fixtures by kickoff descending, newest first, by swapping the arguments to compareValues.
 */
package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.live.LiveFixture
import java.util.Comparator

class RecentFixturesNewestFirst : Comparator<LiveFixture> {
    override fun compare(a: LiveFixture, b: LiveFixture): Int =
        compareValues(b.kickoff, a.kickoff)
}
