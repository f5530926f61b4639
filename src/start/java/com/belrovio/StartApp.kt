/*
 * Launches the app under Robolectric outside a normal test run and reports what each screen shows.
 * StartApp.start builds the splash activity, shows it, advances the main looper's clock, then
 * builds the activity that splash started. show prints each Compose semantics text and writes a
 * PNG of the window. Launcher runs the class through JUnitCore and exits with its result.
 */
package com.belrovio

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start, with Robolectric as the Android host: launches SplashActivity, prints what it shows
 * and pictures it, lets the 3 s pass, then does the same for the activity it starts. Not a test:
 * run through main().
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().visible().get()
        show(splash, "splash")
        // Advancing the clock runs the posts delayed within that window, including splash's start
        // of the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The intent Robolectric recorded; the !! below fails the run if splash started nothing.
        val next = shadowOf(splash).nextStartedActivity
        // Passing the intent gives the new activity the same extras.
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
            .setup().visible().get()
        show(main, "main")
    }

    private fun show(activity: Activity, name: String) {
        // Runs pending main-thread work so composition and layout finish before reading or
        // drawing.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName} shows:")
        // Depth-first search for the first view that is a Compose root.
        fun composeRoot(v: View): ViewRootForTest? =
            v as? ViewRootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }
        fun print(node: SemanticsNode, depth: Int) {
            // Text and content descriptions, indented two spaces per tree depth.
            val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "image: $it" }
            texts.forEach { println("  ".repeat(depth) + it) }
            node.children.forEach { print(it, depth + 1) }
        }
        composeRoot(root)?.let { print(it.semanticsOwner.unmergedRootSemanticsNode, 1) }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Relative to the working directory; no folders are created, so target must already exist.
        val out = File("target/screen-$name.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== picture: $out")
    }
}

object Launcher {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(StartApp::class.java)
        result.failures.forEach { println(it.trace) }
        // Exit code 0 when every test passed, else 1, after printing each failure's trace.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
