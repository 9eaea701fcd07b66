/*
 * Checks SearchRules. Queries are trimmed and inner whitespace runs collapse to one space, and
 * length is counted in characters rather than UTF-16 units. Teams and players have separate
 * minimum lengths, answers to an older request are ignored, and the empty state needs loading to
 * be finished with no hits.
 */
package com.lanlavel.futfly.ui.search

import com.lanlavel.futfly.data.search.SearchPlayer
import com.lanlavel.futfly.data.search.SearchTeam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The branches of [SearchRules] the Search tab rests on: normalising, the minimum lengths, stale answers, no results. */
class SearchRulesTest {
    @Test
    fun queriesAreNormalisedAndCountedByCharacter() {
        assertEquals("Real Madrid", SearchRules.normalized("  Real \t Madrid \n"))
        // é and a supplementary character each count as one.
        assertEquals(2, SearchRules.characterCount(" é\uD835\uDD38 "))
        // One supplementary character and a padded single letter are both below the team minimum
        // of two characters.
        assertFalse(SearchRules.teamsAllowed("\uD835\uDD38"))
        assertFalse(SearchRules.teamsAllowed(" a "))
        assertTrue(SearchRules.teamsAllowed("ab"))
        // "a   b" normalises to three characters, which is still too short for players, while four
        // letters pass.
        assertFalse(SearchRules.playersAllowed("a   b"))
        assertTrue(SearchRules.playersAllowed("Mess"))
    }

    @Test
    fun staleAnswersAndTheEmptyState() {
        assertTrue(SearchRules.responseIsCurrent(3, 3))
        // An answer to request 2 while request 3 is current is stale.
        assertFalse(SearchRules.responseIsCurrent(2, 3))

        val none = emptyList<SearchTeam>()
        val noPlayers = emptyList<SearchPlayer>()
        assertTrue(SearchRules.shouldShowEmpty(none, noPlayers, teamsLoading = false, playersLoading = false))
        assertFalse(SearchRules.shouldShowEmpty(none, noPlayers, teamsLoading = false, playersLoading = true))
        assertFalse(SearchRules.shouldShowEmpty(listOf(SearchTeam(42, "Arsenal", null, null, null)), noPlayers, false, false))
    }
}
