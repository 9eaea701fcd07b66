package com.lanlavel.futfly.ui.shell

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanlavel.futfly.MainActivity
import com.lanlavel.futfly.pressBack
import com.lanlavel.futfly.stubs.BackendStub
import com.lanlavel.futfly.waitFor
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A user goes through the bottom bar's tabs, then opens a match and a team from Live and backs out of them. */
// A phone wide enough for the whole tab bar (Search is its fifth tab).
@Config(qualifiers = "w411dp-h891dp")
@RunWith(AndroidJUnit4::class)
class FutFlyAppShellTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun tabsSwitchAndBackClosesTheTopmostScreen() {
        // Each tab is paired with a text that only that tab shows.
        listOf("Matches" to "Yesterday", "Leagues" to "Edit", "My Matchday" to "Manage favourites", "Search" to "Search teams and players")
            .forEach { (tab, shown) ->
                compose.onNodeWithContentDescription(tab).performClick()
                compose.onNodeWithText(shown).assertExists()
            }
        // The Live tab is found by its description, "Live matches".
        compose.onNodeWithContentDescription("Live matches").performClick()
        compose.waitFor("Liverpool")

        compose.onNodeWithText("Liverpool").performClick()
        compose.waitFor("Lineups")
        // Inside the match, the first "Liverpool" node opens the team, shown by its Squad tab.
        compose.onAllNodesWithText("Liverpool").onFirst().performClick()
        compose.waitFor("Squad")
        // Back closes only the team screen; the match beneath stays.
        compose.pressBack()
        compose.waitFor("Lineups")
        assertTrue(compose.onAllNodesWithText("Squad").fetchSemanticsNodes().isEmpty())
        compose.pressBack()
        // A second back leaves the match for the Live list and its league headers.
        compose.waitFor("Premier League")
        assertTrue(compose.onAllNodesWithText("Lineups").fetchSemanticsNodes().isEmpty())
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
