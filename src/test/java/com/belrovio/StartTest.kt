/*
 * Checks that the splash screen starts MainActivity after three seconds and finishes, and that
 * drawables, a layout and a string load by their R ids.
 */
package com.belrovio

import android.os.Looper
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun splashOpensMainActivityAfterThreeSeconds() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Drains the record of started activities so the check below only sees starts made while
        // the clock runs.
        lastStartedActivity()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(lastStartedActivity())
        // The start comes after 2900 ms and by 3000 ms of idling: none at 2900, MainActivity at
        // 3000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MainActivity::class.java.name, lastStartedActivity()?.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun resourcesLoadUnderTheirRJavaIds() {
        assertNotNull(app.getDrawable(R.drawable.logo_1))
        assertNotNull(app.getDrawable(R.drawable.settings))
        val parent = FrameLayout(app)
        LayoutInflater.from(app).inflate(R.layout.marker_view, parent, true)
        assertNotNull(parent.findViewById<TextView>(R.id.tvContent))
        assertEquals("BelroVio", app.getString(R.string.app_name))
    }
}
