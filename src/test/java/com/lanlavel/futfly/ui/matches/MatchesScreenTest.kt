package com.lanlavel.futfly.ui.matches

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanlavel.futfly.MainActivity
import com.lanlavel.futfly.stubs.BackendStub
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** A user opens the Matches tab, sees today's and tomorrow's fixtures by league and opens one. */
@RunWith(AndroidJUnit4::class)
class MatchesScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun todayAnotherDayAndDetail() {
        compose.onNodeWithContentDescription("Matches").performClick()
        waitFor("Premier League · Regular Season - 5")

        compose.onNodeWithText("Tomorrow").performClick()
        waitFor("UEFA Champions League · League Stage - 3")

        compose.onNodeWithText("Galatasaray").performClick()
        waitFor("Lineups")
    }

    private fun waitFor(text: String) = compose.waitUntil(timeoutMillis = 15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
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
