/*
 * Sorts player pairs by rating, highest first, ignoring the first element; every rating must be
 * non-null, or the !! throws.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.matchdetail.MatchPlayer

import kotlin.Pair
import kotlin.comparisons.compareValues

class PlayerOfTheMatchByRatingDescending : Comparator<Pair<*, MatchPlayer>> {

    override fun compare(a: Pair<*, MatchPlayer>, b: Pair<*, MatchPlayer>): Int {
        return compareValues(b.second.rating!!.toDouble(), a.second.rating!!.toDouble())
    }

}
