package com.lanlavel.futfly.ui.leagues

import java.time.Instant
import java.util.Comparator
import kotlin.collections.firstOrNull
import kotlin.comparisons.compareValues

/** Rounds ordered by their first fixture's kickoff. Rounds without a kickoff sort
 *  last, as if in the future. */
class RoundsByFirstKickoff : Comparator<LeagueDetailRules.FixtureRound> {
    override fun compare(a: LeagueDetailRules.FixtureRound, b: LeagueDetailRules.FixtureRound): Int {
        // This takes the first fixture as listed, not the earliest one. An empty round maps to
        // Instant.MAX, so two empty rounds tie.
        val aKick = a.fixtures.firstOrNull()?.kickoff ?: Instant.MAX
        val bKick = b.fixtures.firstOrNull()?.kickoff ?: Instant.MAX
        return compareValues(aKick, bKick)
    }
}
