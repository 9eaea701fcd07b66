/*
 * Drives the real MainActivity through the Compose test rule against BackendStub, which is started
 * once before the class. The first test goes from the Matches tab into a finished fixture, walks
 * through each detail tab, opens a player and then a team, and returns. It then toggles the
 * favourite, recreates the activity to show the choice survives, and finally opens an upcoming
 * fixture to see its preview cards. The second test renders StatsTab on its own with data built in
 * the test.
 */
package com.lanlavel.futfly.ui.matchdetail

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanlavel.futfly.MainActivity
import com.lanlavel.futfly.data.matchdetail.MatchStatistic
import com.lanlavel.futfly.data.matchdetail.MatchTeamStatistics
import com.lanlavel.futfly.liveFixture
import com.lanlavel.futfly.stubs.BackendStub
import com.lanlavel.futfly.waitFor
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * A user opens yesterday's Sevilla–Barcelona and tomorrow's Galatasaray–Liverpool from the Matches tab;
 * a statistic of a type the Stats tab does not know shows under its own name.
 */
@RunWith(AndroidJUnit4::class)
class MatchDetailScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * performScrollTo brings a tab into view before the click, so tabs beyond the visible width of
     * the row can be reached. The expected text is then handed to waitFor before the next step.
     */
    private fun open(tab: String, expected: String) {
        compose.onNodeWithText(tab).performScrollTo().performClick()
        compose.waitFor(expected)
    }

    @Test
    fun finishedAndUpcomingFixtures() {
        compose.onNodeWithContentDescription("Matches").performClick()
        compose.onNodeWithText("Yesterday").performClick()
        compose.waitFor("Sevilla")
        compose.onNodeWithText("Sevilla").performClick()
        compose.waitFor("Sem Smit")
        open("Timeline", "Felix Hoffmann")
        open("Stats", "Possession")
        open("Lineups", "Luis Tejada")
        open("H2H", "Wins")
        open("Table", "Real Madrid")
        open("Players", "Top rated")
        // The player's name can match several nodes, so the last one is clicked.
        compose.onAllNodesWithText("Sem Smit").onLast().performScrollTo().performClick()
        compose.onNodeWithText("Player profile").performScrollTo().performClick()
        compose.waitFor("Trophies")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitFor("Sevilla")
        // The team name can appear more than once, so the first match is clicked to open the team
        // page.
        compose.onAllNodesWithText("Sevilla").onFirst().performClick()
        compose.waitFor("Squad")
        compose.onNodeWithContentDescription("Back").performClick()

        compose.onNodeWithContentDescription("Add to favourite matches").performClick()
        // Recreating the activity rebuilds the screen. The following checks show the match reopens
        // and stays marked as a favourite.
        compose.activityRule.scenario.recreate()
        compose.waitFor("Sem Smit")
        compose.onNodeWithContentDescription("Remove from favourite matches").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()

        // Back returns to the Matches list, where the next day's fixtures are chosen.
        compose.onNodeWithText("Tomorrow").performClick()
        compose.waitFor("Galatasaray")
        compose.onNodeWithText("Galatasaray").performClick()
        compose.waitFor("Prediction")
        compose.waitFor("Team comparison")
    }

    @Test
    fun statsOfAnotherTypeShowTheirOwnName() {
        val statistics = listOf(1 to "12", 2 to "9").map { (team, value) -> MatchTeamStatistics(team, listOf(MatchStatistic("Crosses", value))) }
        // setContent replaces the activity's UI with only StatsTab, and it runs on the UI thread
        // as Compose content must. "Crosses" is a type the tab has no label for.
        compose.runOnUiThread { compose.activity.setContent { StatsTab(liveFixture(), statistics) } }
        compose.onNodeWithText("Crosses").assertExists()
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
