/*
 * Orders phase opponents by kickoff alone, so equal kickoffs return zero and need another
 * comparator to break the tie.
 */
package com.lanlavel.futfly.ui.leagues

import java.util.Comparator
import kotlin.comparisons.compareValues

class PhaseOpponentsByKickoff : Comparator<LeagueDetailRules.PhaseOpponent> {
    override fun compare(a: LeagueDetailRules.PhaseOpponent, b: LeagueDetailRules.PhaseOpponent): Int =
        compareValues(a.kickoff, b.kickoff)
}
