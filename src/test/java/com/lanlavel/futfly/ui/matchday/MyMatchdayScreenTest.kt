package com.lanlavel.futfly.ui.matchday

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanlavel.futfly.MainActivity
import com.lanlavel.futfly.stubs.BackendStub
import com.lanlavel.futfly.waitFor
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** A user adds two teams on My Matchday, sees their fixtures today and over seven days, and opens a team. */
@RunWith(AndroidJUnit4::class)
class MyMatchdayScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun addTeamsSeeFixturesAndOpenTeam() {
        compose.onNodeWithContentDescription("My Matchday").performClick()
        compose.onNodeWithText("Manage favourites").performClick()
        listOf("Arsenal", "Galatasaray").forEach { name ->
            compose.onNode(hasSetTextAction()).performTextReplacement(name)
            compose.waitUntil(timeoutMillis = 15_000) {
                compose.onAllNodesWithContentDescription("Add").fetchSemanticsNodes().isNotEmpty()
            }
            compose.onAllNodesWithContentDescription("Add").onFirst().performClick()
        }
        compose.onNodeWithText("Done").performClick()
        compose.waitFor("Chelsea")

        compose.onNodeWithText("7 days").performClick()
        compose.waitFor("Trabzonspor")

        compose.onAllNodesWithText("Arsenal").onFirst().performClick()
        compose.waitFor("Squad")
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
