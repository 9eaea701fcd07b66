package com.lanlavel.futfly

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanlavel.futfly.stubs.BackendStub
import java.io.File
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (`mvn -B -ntp test -Dtest=FutFlyStartTest`, as in the README): MainActivity comes up on Live against the backend
 * stand-in, prints the texts it shows and writes a screenshot to `target/futfly-live.png`.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FutFlyStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun liveTabShowsTheStandInsLiveMatches() {
        compose.waitUntil(timeoutMillis = 15_000) { compose.onAllNodesWithText("Liverpool").fetchSemanticsNodes().isNotEmpty() }
        // The unmerged tree yields each Text node separately, so texts merged into one row are
        // still printed one by one.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }
            .forEach { println(it.text) }
        compose.onNodeWithText("Liverpool").assertIsDisplayed()
        compose.onNodeWithText("Manchester City").assertIsDisplayed()
        // Drawing inside runOnIdle waits for pending recompositions, so the screenshot shows the
        // state just asserted.
        compose.runOnIdle {
            val view = compose.activity.window.decorView
            // The bitmap takes the decor view's current size; createBitmap throws if either side
            // is zero.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Creates target first, so the write works before the build has made that directory.
            File("target").mkdirs()
            File("target/futfly-live.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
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
