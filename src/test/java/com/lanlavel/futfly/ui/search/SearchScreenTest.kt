package com.lanlavel.futfly.ui.search

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanlavel.futfly.MainActivity
import com.lanlavel.futfly.data.TestBackend
import com.lanlavel.futfly.data.search.SearchRepository
import com.lanlavel.futfly.pressBack
import com.lanlavel.futfly.stubs.BackendStub
import com.lanlavel.futfly.waitFor
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * A user searches: one letter only gives the hint; "atas" finds Galatasaray and two Karataş, each opens its detail.
 * A query whose team search fails shows no teams of the query before.
 */
// A phone wide enough for the whole tab bar (Search is its fifth tab).
@Config(qualifiers = "w411dp-h891dp")
@RunWith(AndroidJUnit4::class)
class SearchScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun findsTeamsAndPlayersAndOpensThem() {
        compose.onNodeWithContentDescription("Search").performClick()
        type("G")
        // With one letter only the hint shows and no Teams section.
        compose.onNodeWithText("Type at least 2 characters to search.").assertExists()
        assertTrue(compose.onAllNodesWithText("Teams").fetchSemanticsNodes().isEmpty())

        // Four characters are enough for both the team and the player search.
        type("atas")
        compose.waitFor("Efe Karataş")
        compose.onNodeWithText("Players").assertExists()
        compose.onNodeWithText("Burak Karataş").performClick()
        compose.waitFor("Age 23 · Turkey")
        compose.pressBack()

        type("atas")
        compose.waitFor("Galatasaray")
        compose.onNodeWithText("Galatasaray").performClick()
        compose.waitFor("Squad")
    }

    @Test
    fun aFailedTeamSearchShowsNoTeamsOfTheLastQuery(): Unit = runBlocking {
        TestBackend().use { backend ->
            backend.answers["/teams?search=arsenal"] = 200 to """{"response":[{"team":{"id":42,"name":"Arsenal"}}]}"""
            backend.answers["/players/search?query=kara"] = 200 to """{"results":[{"playerID":10,"name":"Efe Karataş"}]}"""
            val viewModel = SearchViewModel(SearchRepository())
            // coroutineScope returns only after the searches launched by update have finished, so
            // the state is final when asserted.
            coroutineScope { viewModel.update("arsenal", this) }
            assertEquals(listOf("Arsenal"), viewModel.state.teams.map { it.name })
            coroutineScope { viewModel.update("kara", this) }
            assertEquals(listOf("Efe Karataş"), viewModel.state.players.map { it.name })
            // The failed search leaves no teams, not Arsenal from the query before.
            assertTrue(viewModel.state.teams.isEmpty())
        }
        // The state was written on the blocked main thread: let it apply before the activity closes.
        compose.waitForIdle()
    }

    private fun type(query: String) = compose.onNode(hasSetTextAction()).performTextReplacement(query)

    companion object {
        /** Points the app at the backend stand-in before the activity starts. */
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            BackendStub.start()
        }
    }
}
