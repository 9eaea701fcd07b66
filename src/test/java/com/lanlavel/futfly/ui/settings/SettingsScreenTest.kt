/*
 * Walks the Settings screen in MainActivity: the notification permission flow, switching the app
 * language and back, a notification switch that must survive activity recreation, the guide pages
 * and the live activities page. The steps run in one order because each starts where the one
 * before left the screen.
 */
package com.lanlavel.futfly.ui.settings

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanlavel.futfly.MainActivity
import com.lanlavel.futfly.stubs.BackendStub
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** A user opens Settings from the Matches tab and goes through each of its parts. */
@RunWith(AndroidJUnit4::class)
class SettingsScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun languageNotificationsGuideAndLiveActivities() {
        compose.onNodeWithContentDescription("Matches").performClick()
        compose.onNodeWithContentDescription("Settings").performClick()
        // Asked and denied for good, so the system no longer asks: Settings, opened again, offers its settings.
        compose.onNodeWithText("Allow notifications").performScrollTo().performClick()
        // Back leaves Settings, and reopening it shows the denied state.
        compose.onNodeWithContentDescription("Back").performScrollTo().performClick()
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Open notification settings").assertExists()

        // Choosing Spanish relabels the app at once, and the system default brings back the
        // English labels.
        compose.onNodeWithText("Español").performClick()
        compose.onNodeWithText("Ligas").assertExists()
        compose.onNodeWithText("Predeterminado del sistema").performClick()
        compose.onNodeWithText("Leagues").assertExists()

        // The Goals switch is turned off, and recreating the activity checks that the choice is
        // stored rather than held only in memory.
        compose.onNodeWithText("Goals").performScrollTo().performClick().assertIsOff()
        compose.activityRule.scenario.recreate()
        compose.onNodeWithText("Goals").assertIsOff()

        compose.onNodeWithText("Show the guide again").performScrollTo().performClick()
        // Three Next taps reach the last page of the guide.
        repeat(3) { compose.onNodeWithText("Next").performClick() }
        compose.onNodeWithText("Add your teams and see their next matches in one place.").assertExists()
        compose.onNodeWithText("Done").performClick()

        compose.onNodeWithText("Live activities").performScrollTo().performClick()
        // With nothing running, the live activities page shows its empty text.
        compose.onNodeWithText("No live activities").assertExists()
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
