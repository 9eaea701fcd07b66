/*
 * Drives the app's MainActivity under Robolectric against the local server that BackendStub
 * starts, finding every control by its text or content description. Each step first waits for the
 * text it needs, because screens fill in only after their data arrives. The star is set at the
 * start and checked only after leaving the team and reopening it through Search.
 */
package com.lanlavel.futfly.ui.teamdetail

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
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

/** A user opens Galatasaray from Search and goes through its tabs, a player and a fixture; the star persists. */
// A phone wide enough for the whole tab bar (Search is its fifth tab).
@Config(qualifiers = "w411dp-h891dp")
@RunWith(AndroidJUnit4::class)
class TeamDetailScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun teamTabsPlayerFixtureAndStar() {
        openGalatasaray()
        // The favourite is set here; the final check reads it back after a fresh open of the team
        // screen.
        compose.onNodeWithContentDescription("Add to favourite teams").performClick()
        compose.waitFor("Form")
        compose.waitFor("Last match")
        click("Fixtures")
        compose.waitFor("Upcoming")
        click("Stats")
        compose.waitFor("Biggest Home Win")
        // Switching competition on the Stats tab is confirmed by waiting for a highlight label
        // from the new statistics.
        click("UEFA Champions League")
        compose.waitFor("Biggest Home Defeat")
        click("Transfers")
        compose.waitFor("IN")
        compose.waitFor("OUT")
        click("Squad")
        // Opens the player screen; the Back press below returns to the team screen, where Fixtures
        // is tapped again.
        click("Kerem Polat")
        compose.waitFor("Age 27 · Turkey")
        compose.onNodeWithContentDescription("Back").performClick()

        click("Fixtures")
        // An opponent's name in the fixture list opens that match, whose screen shows Timeline.
        click("Atletico Madrid")
        compose.waitFor("Timeline")
        compose.onNodeWithContentDescription("Back").performClick()
        // The team is reopened along the same search path, so its star state is read anew.
        openGalatasaray()
        // Passes only once the button offers removal, which means the favourite outlived leaving
        // the team screen.
        compose.waitUntil(timeoutMillis = 15_000) {
            compose.onAllNodesWithContentDescription("Remove from favourite teams").fetchSemanticsNodes().isNotEmpty()
        }
    }

    private fun openGalatasaray() {
        compose.onNodeWithContentDescription("Search").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Galatasaray")
        // The search field itself also holds the text "Galatasaray", so nodes that accept text
        // input are excluded to hit a result row.
        val result = hasText("Galatasaray") and !hasSetTextAction()
        compose.waitUntil(timeoutMillis = 15_000) { compose.onAllNodes(result).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(result).onFirst().performClick()
    }

    private fun click(text: String) {
        compose.waitFor(text)
        // onFirst is used because a label can appear more than once, and performScrollTo brings an
        // off-screen row into view before the click.
        compose.onAllNodesWithText(text).onFirst().performScrollTo().performClick()
    }

    companion object {
        /** Points the app at the backend stand-in before the activity starts. */
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // BeforeClass runs before the rule launches MainActivity, so the server and the
            // futfly.backend property exist before any screen loads.
            BackendStub.start()
        }
    }
}
