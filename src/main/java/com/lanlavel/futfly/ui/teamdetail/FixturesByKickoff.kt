/*
 * Orders fixtures by kickoff ascending, earliest first, using the natural ordering of the kickoff
 * values.
 */
package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.live.LiveFixture
import java.util.Comparator

class FixturesByKickoff : Comparator<LiveFixture> {
    override fun compare(a: LiveFixture, b: LiveFixture): Int =
        compareValues(a.kickoff, b.kickoff)
}
