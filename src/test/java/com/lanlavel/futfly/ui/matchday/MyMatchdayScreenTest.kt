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
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * A user adds two teams on My Matchday, sees their fixtures today and over seven days, and opens a team;
 * a new range keeps none of the last one's days or live matches.
 */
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
            // Results arrive from the backend; the first "Add" is taken because several matches
            // may appear.
            compose.waitUntil(timeoutMillis = 15_000) {
                compose.onAllNodesWithContentDescription("Add").fetchSemanticsNodes().isNotEmpty()
            }
            compose.onAllNodesWithContentDescription("Add").onFirst().performClick()
        }
        compose.onNodeWithText("Done").performClick()
        // A fixture of the added teams shows that today's list has loaded.
        compose.waitFor("Chelsea")

        compose.onNodeWithText("7 days").performClick()
        // A fixture beyond today confirms the switch to seven days.
        compose.waitFor("Trabzonspor")

        compose.onAllNodesWithText("Arsenal").onFirst().performClick()
        compose.waitFor("Squad")
    }

    @Test
    fun anotherRangeDropsTheDaysAndLiveMatchesOfTheLastOne(): Unit = runBlocking {
        val viewModel = MyMatchdayViewModel()
        // coroutineScope returns only after the jobs started in it finish, so the fixtures are
        // complete before the assertion.
        coroutineScope { viewModel.refresh(this, MyMatchdayRange.TODAY, emptySet()) }
        assertTrue(viewModel.fixtures.isNotEmpty())
        coroutineScope { viewModel.refresh(this, MyMatchdayRange.TOMORROW, emptySet()) }
        val tomorrow = LocalDate.now().plusDays(1)
        // Any fixture left over from TODAY would add a second date in the device zone.
        assertEquals(listOf(tomorrow), viewModel.fixtures.map { it.kickoff.atZone(ZoneId.systemDefault()).toLocalDate() }.distinct())
        // The state was written on the blocked main thread: let it apply before the activity closes.
        compose.waitForIdle()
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
