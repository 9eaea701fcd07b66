package com.lanlavel.futfly.ui.matches

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanlavel.futfly.MainActivity
import com.lanlavel.futfly.stubs.BackendStub
import com.lanlavel.futfly.waitFor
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
        // Today's fixtures are grouped under "league · round" headers.
        compose.waitFor("Premier League · Regular Season - 5")

        // This header is only in tomorrow's fixtures, so it shows that the day switched.
        compose.onNodeWithText("Tomorrow").performClick()
        compose.waitFor("UEFA Champions League · League Stage - 3")

        // Tapping a team name opens the match, whose Lineups tab proves the detail is shown.
        compose.onNodeWithText("Galatasaray").performClick()
        compose.waitFor("Lineups")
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
