/*
 * Breaks ties left by the wrapped comparator with the player id ascending; for example, two
 * players both rated 7.5 then order smaller id first.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.matchdetail.MatchPlayer

import kotlin.Pair
import kotlin.comparisons.compareValues

class PlayerOfTheMatchThenById(private val thenBy: Comparator<Pair<*, MatchPlayer>>) : Comparator<Pair<*, MatchPlayer>> {

    override fun compare(a: Pair<*, MatchPlayer>, b: Pair<*, MatchPlayer>): Int {
        val previousCompare = thenBy.compare(a, b)
        return if (previousCompare != 0) previousCompare else compareValues(a.second.id, b.second.id)
    }

}
