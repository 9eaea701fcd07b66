package com.lanlavel.futfly.ui.live

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanlavel.futfly.MainActivity
import com.lanlavel.futfly.stubs.BackendStub
import com.lanlavel.futfly.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A user sees the live matches under their leagues, folds one league away and opens a match. */
// Tall enough for every league section at once.
@Config(qualifiers = "w411dp-h2000dp")
@RunWith(AndroidJUnit4::class)
class LiveMatchesScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun liveMatchesByLeagueAndTapOpensTheMatch() {
        // Süper Lig is the last section, so waiting for it ensures every section has loaded before
        // positions are read.
        compose.waitFor("Süper Lig")
        // Premier League, La Liga, Süper Lig in turn, each over its own matches, the earlier kickoff first.
        val tops = listOf("Premier League", "Liverpool", "Arsenal", "La Liga", "Real Madrid", "Süper Lig", "Galatasaray")
            .map { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        // Equal to its sorted copy means each text sits below the one before it.
        assertEquals(tops.sorted(), tops)

        // Tapping a league header folds only that league: Liverpool disappears while La Liga's
        // matches stay.
        compose.onNodeWithText("Premier League").performClick()
        assertTrue(compose.onAllNodesWithText("Liverpool").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("Real Madrid").assertExists()

        // Opening the match replaces the list, so no league header remains and the opponent
        // Barcelona is shown.
        compose.onNodeWithText("Real Madrid").performClick()
        compose.waitFor("Lineups")
        assertTrue(compose.onAllNodesWithText("Süper Lig").fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodesWithText("Barcelona").fetchSemanticsNodes().isNotEmpty())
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
