/*
 * Adds an opponent-name tiebreak behind any wrapped comparator, which is always consulted first.
 */
package com.lanlavel.futfly.ui.leagues

import java.util.Comparator
import kotlin.comparisons.compareValues

class PhaseOpponentsThenByName(private val previous: Comparator<LeagueDetailRules.PhaseOpponent>) : Comparator<LeagueDetailRules.PhaseOpponent> {
    override fun compare(a: LeagueDetailRules.PhaseOpponent, b: LeagueDetailRules.PhaseOpponent): Int {
        val result = previous.compare(a, b)
        // Names are compared only on a zero result, and identical names still tie.
        return if (result != 0) result
        else compareValues(a.opponent.name, b.opponent.name)
    }
}
