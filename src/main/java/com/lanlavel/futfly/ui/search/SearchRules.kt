package com.lanlavel.futfly.ui.search

import com.lanlavel.futfly.data.search.SearchPlayer
import com.lanlavel.futfly.data.search.SearchTeam

/**
 * Pure rules for the quick-search layer. Every branch the screen needs
 * — whitespace normalisation, per-entity minimums, ordered-response acceptance and the no-results
 * decision — lives here as data in, data out contract to stay deterministic and JVM-testable.
 */
object SearchRules {

    /** Trims, collapses whitespace and joins with single spaces so whitespace variation matches one key. */
    fun normalized(query: String): String =
        query.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString(" ")

    /** Trimmed code-point length, so é counts as one character. */
    fun characterCount(query: String): Int {
        // Counting happens after normalisation, so "  a   b " becomes "a b" and counts as 3.
        val normal = normalized(query)
        // codePointCount treats a surrogate pair, such as an emoji, as one character even though
        // String.length counts it as two.
        return normal.codePointCount(0, normal.length)
    }

    fun teamsAllowed(query: String): Boolean = characterCount(query) >= 2

    /**
     * Players need 4 characters, so a query of 2 or 3 characters searches teams only.
     */
    fun playersAllowed(query: String): Boolean = characterCount(query) >= 4

    /** Accepts a network result only if the generation still matches the live query request. */
    fun responseIsCurrent(requestGeneration: Int, currentGeneration: Int): Boolean =
        requestGeneration == currentGeneration

    /** Empty only when no requested entity is still loading and both result lists are empty. */
    fun shouldShowEmpty(
        teams: List<SearchTeam>,
        players: List<SearchPlayer>,
        teamsLoading: Boolean,
        playersLoading: Boolean,
    ): Boolean = !teamsLoading && !playersLoading && teams.isEmpty() && players.isEmpty()
}
