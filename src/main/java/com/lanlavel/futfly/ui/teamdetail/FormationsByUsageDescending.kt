/*
 * Orders (formation, count) pairs by count, highest first; equal counts compare as 0.
 */
package com.lanlavel.futfly.ui.teamdetail

import java.util.Comparator

class FormationsByUsageDescending : Comparator<Pair<String, Int>> {
    override fun compare(a: Pair<String, Int>, b: Pair<String, Int>): Int {
        return compareValues(b.second, a.second)
    }
}
