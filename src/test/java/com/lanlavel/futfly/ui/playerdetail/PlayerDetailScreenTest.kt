/*
 * Drives MainActivity through Compose test rules to open one player's profile twice. The first
 * time is from a Search result, checking the header, match, team-competition, transfer and injury
 * rows. The second is from the Players tab of a fixture reached through a team's Fixtures in
 * Search. Two helpers wrap the repeated steps: search types a query and opens the first result,
 * and click waits for a text, scrolls its first node into view and taps it.
 */
package com.lanlavel.futfly.ui.playerdetail

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanlavel.futfly.MainActivity
import com.lanlavel.futfly.stubs.BackendStub
import com.lanlavel.futfly.waitFor
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A user opens Kerem Polat from Search, then from a match's Players tab. */
// A phone wide enough for the whole tab bar (Search is its fifth tab).
@Config(qualifiers = "w411dp-h891dp")
@RunWith(AndroidJUnit4::class)
class PlayerDetailScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun playerFromSearchAndFromMatch() {
        search("Kerem Polat")
        compose.waitFor("Age 27 · Turkey")
        compose.waitFor("Beşiktaş 0–0 Galatasaray")
        // Tapping the team-and-competition row must bring up the match, transfer and injury rows
        // checked next.
        click("Galatasaray · UEFA Champions League")
        compose.waitFor("Atletico Madrid 1–0 Galatasaray")
        compose.waitFor("Rizespor → Galatasaray")
        compose.waitFor("Hamstring Injury")
        // Back leaves the profile so the Search tab can be opened again.
        compose.onNodeWithContentDescription("Back").performClick()

        search("Galatasaray")
        click("Fixtures")
        click("Atletico Madrid")
        click("Players")
        compose.waitFor("Kerem Polat")
        // The name shows in several nodes, so the last one is scrolled into view and tapped.
        compose.onAllNodesWithText("Kerem Polat").onLast().performScrollTo().performClick()
        click("Player profile")
        compose.waitFor("1–0")
        compose.waitFor("Rating")
    }

    private fun search(query: String) {
        compose.onNodeWithContentDescription("Search").performClick()
        // The search field is the only node that accepts text input, so its content is replaced
        // outright.
        compose.onNode(hasSetTextAction()).performTextReplacement(query)
        // The field itself also shows the query, so results are text matches that lack a set-text
        // action.
        val result = hasText(query) and !hasSetTextAction()
        // Waits up to 15 seconds because results arrive only after the query is sent.
        compose.waitUntil(timeoutMillis = 15_000) { compose.onAllNodes(result).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(result).onFirst().performClick()
    }

    private fun click(text: String) {
        compose.waitFor(text)
        compose.onAllNodesWithText(text).onFirst().performScrollTo().performClick()
    }

    companion object {
        /** Points the app at the backend stand-in before the activity starts. */
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            BackendStub.start()
        }
    }
}
