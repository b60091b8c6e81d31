package com.example.abiptvplayer

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app the way its host does (README: mvn -q test -Dtest=StartApp): the Xtream stand-in
 * runs on this machine, MainActivity starts under Robolectric, the splash passes, and the texts of
 * the first screen are printed; where Robolectric's native graphics run, target/start-screen.png
 * shows that screen. Not one of the tests: surefire's default names leave it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTestSupport() {

    @Test
    fun start() {
        println("Xtream stand-in: ${server.baseUrl} (accounts: stubs/xtream/xtream-data.json, e.g. demo / demo123)")
        launch()
        compose.mainClock.advanceTimeBy(2_500)
        compose.waitForIdle()

        println("First screen:")
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
            .forEach { println("  $it") }

        runCatching {
            val png = File("target/start-screen.png")
            png.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen: ${png.absolutePath}")
        }.onFailure { println("No PNG of the screen: native graphics did not run here (${it.message})") }
    }
}
