// Host stand-in: Robolectric plays the Android system here. This launcher does the host's part and
// no more: it starts MainActivity with the real layout and NATIVE graphics, as a phone would, and
// writes a PNG screenshot of the window to target/printstar-home.png.
// Run it with: mvn -q test -Dtest=PrintStarLauncher -Dsurefire.failIfNoSpecifiedTests=false
package de.sn42.printstar.standin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import de.sn42.printstar.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-hdpi")
class PrintStarLauncher {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val window = activity.window.decorView
        val screenshot = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(screenshot))
        val file = File("target/printstar-home.png")
        file.parentFile.mkdirs()
        file.outputStream().use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PrintStar started; screenshot of the window: ${file.absolutePath}")
    }
}
