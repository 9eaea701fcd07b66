/*
 * Checks the three searches against TestBackend answers. In each query the text is form-encoded,
 * with spaces sent as plus signs. Each JSON result is mapped onto a data class and compared by
 * equality. Team search reads a response list, while player and league search read a results list
 * with their own field names.
 */
package com.lanlavel.futfly.data.search

import com.lanlavel.futfly.data.TestBackend
import com.lanlavel.futfly.data.leagues.LeagueSearchRepository
import com.lanlavel.futfly.data.leagues.ProviderLeague
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Team, player and league search: the encoded query and the mapping of results. */
class SearchRepositoryTest {
    @Test
    fun teamsPlayersAndLeaguesAreMapped() = runBlocking {
        TestBackend().use { backend ->
            backend.answers["/teams?search=Home+FC"] = 200 to """{"response":[{"team":{"id":1,"name":"Home FC",
                "country":"England","logo":"h.png"},"venue":{"city":"London"}}]}"""
            // The second player has playerID 0 and does not appear in the expected list, and the
            // null age comes through as null.
            backend.answers["/players/search?query=Keeper"] = 200 to """{"results":[{"playerID":10,"name":"Keeper",
                "nationality":"Spain","age":null,"photoURL":"k.png"},{"playerID":0,"name":"No id"}]}"""
            backend.answers["/leagues/search?query=Premier+League"] = 200 to """{"results":[{"leagueID":39,
                "name":"Premier League","country":"England","logoURL":"l.png","season":2020,"seasonStyle":"split"}]}"""
            val repository = SearchRepository()

            assertEquals(listOf(SearchTeam(1, "Home FC", "England", "h.png", "London")), repository.teams("Home FC"))
            assertEquals(listOf(SearchPlayer(10, "Keeper", "Spain", null, "k.png")), repository.players("Keeper"))
            assertEquals(
                listOf(ProviderLeague(39, "Premier League", "England", "l.png", 2020, false)),
                LeagueSearchRepository().search("Premier League"),
            )
        }
    }
}
