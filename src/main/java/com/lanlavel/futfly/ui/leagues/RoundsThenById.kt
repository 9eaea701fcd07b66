/*
 * Adds a round-id tiebreak behind a wrapped comparator, for example for two rounds whose first
 * fixtures kick off together.
 */
package com.lanlavel.futfly.ui.leagues

import java.util.Comparator
import kotlin.comparisons.compareValues

class RoundsThenById(private val previous: Comparator<LeagueDetailRules.FixtureRound>) : Comparator<LeagueDetailRules.FixtureRound> {
    override fun compare(a: LeagueDetailRules.FixtureRound, b: LeagueDetailRules.FixtureRound): Int {
        val result = previous.compare(a, b)
        return if (result != 0) result
        else compareValues(a.id, b.id)
    }
}
