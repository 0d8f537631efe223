/*
 * Launches MainActivity in a 1280×720 landscape configuration and waits for the access-type
 * question. It then prints every text in the semantics tree and, under native graphics, writes a
 * PNG of the window. Finally it checks that the config came from the local server rather than the
 * bundled file, by its user agent.
 */
package app.valbemex.tv

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job 1, and README's start command: the launcher activity's first screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class StartTest {
    /**
     * Frames advance only through untilUi, so an endless animation cannot keep the rule waiting.
     */
    @get:Rule val compose = createEmptyComposeRule().apply { mainClock.autoAdvance = false }

    @Test
    fun firstStartLoadsTheConfigAndShowsTheLoginScreen() {
        val app = app()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.untilText("Como você quer assistir?")
            printScreen(scenario)
        }
        // The remote config of the app's server was loaded, and its user agent applied.
        assertEquals("Valbemex/0.1.10 (remoto)", runBlocking { app.container.config.current() }.userAgent)
    }

    private fun printScreen(scenario: ActivityScenario<MainActivity>) {
        val texts = mutableListOf<String>()
        fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
            // The tree is unmerged, so each Text node's own strings are collected.
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach(::walk)
        }
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("== first screen ==\n" + texts.joinToString("\n"))
        // Only native graphics render real pixels, so in any other mode only the text dump is
        // printed.
        if (System.getProperty("robolectric.graphicsMode") != GraphicsMode.Mode.NATIVE.name) return
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // Sized to the decor view, so the whole window is drawn.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory of the test run.
            val file = File("target/first-screen.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${file.absolutePath}")
        }
    }
}
