/*
 * Compares fixtures only on kickoff, so fixtures sharing a kickoff return zero and need another
 * comparator to break the tie.
 */
package com.lanlavel.futfly.ui.leagues

import com.lanlavel.futfly.data.live.LiveFixture
import java.util.Comparator
import kotlin.comparisons.compareValues

/** A round's fixtures ordered by kickoff. */
class RoundFixturesByKickoff : Comparator<LiveFixture> {
    override fun compare(a: LiveFixture, b: LiveFixture): Int = compareValues(a.kickoff, b.kickoff)
}
