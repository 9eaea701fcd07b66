/*
 * Runs MainActivity under Robolectric on a 2000dp-tall screen and clicks through the Leagues tab,
 * finding nodes by text and content description. BackendStub is started once in the class-level
 * hook, before any activity launches. Each navigation step is followed by a waitFor on a text from
 * the next screen before anything on that screen is checked.
 */
package com.lanlavel.futfly.ui.leagues

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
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
import org.robolectric.annotation.Config

/** A user opens the Premier League: standings, a round's fixtures, top scorers, the previous season, then a team. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h2000dp")
class LeagueDetailScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun standingsRoundLeadersSeasonAndTeam() {
        compose.onNodeWithContentDescription("Leagues").performClick()
        compose.onNodeWithText("Premier League").performClick()
        compose.waitFor("Top scorers")
        // These texts are checked through onFirst, so a text that appears more than once still
        // passes.
        listOf("Standings", "Manchester City", "Regular Season - 5", "1 - 0").forEach { compose.onAllNodesWithText(it).onFirst().assertExists() }

        // The previous-season label is built with the same seasonText call the rules use, from the
        // curated Premier League entry's season year, so the test follows whatever year that entry
        // holds.
        val season = CuratedLeague(39, "Premier League", "England").seasonYear
        compose.onNodeWithText(LeagueDetailRules.seasonText(LeagueDetailLeague(39, "", "", null, season, false), true)).performClick()
        compose.waitFor("Regular Season - 30")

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
