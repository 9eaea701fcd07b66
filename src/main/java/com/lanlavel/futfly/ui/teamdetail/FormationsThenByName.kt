/*
 * Wraps another pair comparator and breaks its ties by formation name, in natural String order.
 */
package com.lanlavel.futfly.ui.teamdetail

import java.util.Comparator

class FormationsThenByName(
    private val baseComparator: Comparator<Pair<String, Int>>,
) : Comparator<Pair<String, Int>> {
    override fun compare(a: Pair<String, Int>, b: Pair<String, Int>): Int {
        // Example with a usage-descending base: ("4-4-2", 5) against ("4-3-3", 5) ties at 0, so
        // the names decide and "4-3-3" comes first.
        val previousCompare = baseComparator.compare(a, b)
        return if (previousCompare != 0) {
            previousCompare
        } else {
            compareValues(a.first, b.first)
        }
    }
}
