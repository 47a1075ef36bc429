/*
 * The backend starts before the activity, so its address is already set when the app starts. The
 * semantics tree is then walked for its texts, and the window is drawn into a bitmap before use()
 * closes the scenario.
 */
package com.brimedor.musawocare

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import backendstub.DagalaBackend
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command, not a test (Surefire runs it only when named): starts the backend
 * replacement, launches MainActivity as the launcher does, waits for its first screen, prints the
 * texts on it and saves its picture as target/start-screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    /**
     * An empty rule launches nothing itself; it attaches to the composition of the activity that
     * the test starts through ActivityScenario.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val backend = DagalaBackend.start()
        startManifestProviders()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitUntil(20_000) { compose.onAllNodesWithText("", substring = true).fetchSemanticsNodes().isNotEmpty() }
            compose.waitForIdle()
            println("Backend replacement: ${backend.baseUrl}")
            println("Texts on the first screen:")
            fun walk(node: SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  " + it.text) }
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("  [" + it.text + "]") }
                node.children.forEach(::walk)
            }
            // The unmerged tree keeps each text on its own node; in the merged tree, a parent that
            // merges its children's semantics would hide those children from the walk.
            walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // This runs on the main thread inside onActivity. The picture has real pixels only
                // because the class runs with native graphics, and the target folder must already
                // exist for the file to open.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Picture: target/start-screen.png")
        }
    }
}
