/*
 * Launches the activity in a 400x800dp window with native graphics and lets the main looper run
 * for three seconds. It then draws the window's decor view into a bitmap and writes that bitmap as
 * a PNG.
 */
package com.app.mlounge

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command: MainActivity under Robolectric, opened at the route given in
 * -Dstart (home by default), with a PNG of the screen saved to -Dscreenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class AppLauncher {
    @Test
    fun launch() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_START, System.getProperty("start", "home"))
        // use closes the scenario, which tears the activity down after the screenshot is written.
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap takes the decor view's measured size, which exists only because the
                // idle above let layout run.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val file = File(System.getProperty("screenshot", "target/screen.png"))
                // Missing parent folders are created, so the default target/screen.png works in a
                // fresh checkout.
                file.absoluteFile.parentFile.mkdirs()
                // PNG is lossless, so the quality value 100 has no effect.
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                // The start property is read again with the same home default used in the intent.
                println("Screenshot of " + System.getProperty("start", "home") + ": " + file.absolutePath)
            }
        }
    }
}
