package com.teltavo.mesh.lishuai

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start under Robolectric (not a test: surefire runs it only when named, see README):
 * the real BaseApplication, then the launcher; prints the texts on the screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val activity = AppHarness.launch()
        AppHarness.idle(System.getProperty("start.wait", "2000").toLong())
        val file = File(System.getProperty("start.png", "target/screen.png"))
        AppHarness.screenshot(activity, file)
        println("=== ${activity.javaClass.simpleName} ===")
        AppHarness.texts(activity.window.decorView).forEach { println(it) }
        println("=== screen: ${file.absolutePath} ===")
    }
}
