/*
 * Edits the league list from the Leagues tab of MainActivity, recreates the activity, and then
 * checks the resulting order by comparing node positions on a 2000dp-tall screen. BackendStub is
 * started in the companion's class-level hook, before the rule launches the activity. The final
 * step opens a league and waits for its standings.
 */
package com.lanlavel.futfly.ui.leagues

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanlavel.futfly.MainActivity
import com.lanlavel.futfly.stubs.BackendStub
import com.lanlavel.futfly.waitFor
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A user edits the default league list (search, add, move, remove); the list survives a restart and opens a league. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h2000dp")
class LeaguesScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun editListRestartAndOpenLeague() {
        compose.onNodeWithContentDescription("Leagues").performClick()
        compose.onNodeWithText("J1 League").assertExists()

        compose.onNodeWithText("Edit").performClick()
        // Süper Lig is removed and then found again by searching Turkey and added, so the later
        // move acts on the re-added entry.
        compose.onNodeWithContentDescription("Remove Süper Lig").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Turkey")
        compose.waitFor("Add")
        compose.onNodeWithText("Add").performClick()
        compose.onNodeWithContentDescription("Move Süper Lig up").performClick()
        compose.onNodeWithContentDescription("Remove Bundesliga").performClick()
        compose.onNodeWithText("Done").performClick()

        // The checks after this point run on the recreated activity, so they show that the edits
        // outlive it.
        compose.activityRule.scenario.recreate()
        val tops = listOf("Pro League", "Süper Lig", "J1 League").map {
            // Vertical positions in the root give the list order: if the tops are already sorted,
            // Pro League, Süper Lig and J1 League appear in that order.
            compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top
        }
        assertTrue(tops == tops.sorted())
        // Bundesliga was removed while editing, so no node with that text may remain.
        assertTrue(compose.onAllNodesWithText("Bundesliga").fetchSemanticsNodes().isEmpty())

        compose.onNodeWithText("Premier League").performClick()
        compose.waitFor("Standings")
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
