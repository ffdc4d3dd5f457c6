package de.sn42.printstar

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Builds MainActivity as the host starts it and lets its first frame run. */
fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Runs the main looper, moving its clock on in small steps (coroutine delays and timeouts run on
 * it), until the condition holds; background work runs on its own threads meanwhile.
 */
fun runUntil(timeoutMs: Long = 60_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not reached in time" }
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        Thread.sleep(1)
    }
}

/** Lets running coroutines finish their steps, including delays, for the given looper time. */
fun settle(millis: Long = 2_000) {
    repeat((millis / 10).toInt()) {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        Thread.sleep(1)
    }
}

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** Answers the activity's last started picker as the system would: with a content Uri of these bytes. */
fun MainActivity.answerPicker(name: String, bytes: ByteArray) {
    val request = shadowOf(this).nextStartedActivityForResult
    val uri = Uri.parse("content://de.sn42.printstar.test/$name")
    shadowOf(contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
    shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
}

fun png(bitmap: Bitmap): ByteArray =
    ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

/** Lays the view out at the given size and draws it once, as the screen would. */
fun <T : View> T.drawnAt(width: Int, height: Int): T {
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(0, 0, width, height)
    draw(Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)))
    return this
}

/** A finger down at the first point, moved through the others, then lifted. */
fun View.drag(vararg points: Pair<Float, Float>) {
    val actions = listOf(MotionEvent.ACTION_DOWN) + List(points.size - 1) { MotionEvent.ACTION_MOVE } + MotionEvent.ACTION_UP
    actions.forEachIndexed { index, action ->
        val (x, y) = points[index.coerceAtMost(points.size - 1)]
        val event = MotionEvent.obtain(0, index * 16L, action, x, y, 0)
        dispatchTouchEvent(event)
        event.recycle()
    }
}

fun blackDots(bitmap: Bitmap): Int {
    val pixels = IntArray(bitmap.width * bitmap.height)
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    return pixels.count { Color.red(it) < 128 }
}

/** The bitmap as the printer receives it: the renderer's black-and-white version of it. */
fun printed(bitmap: Bitmap, height: Int? = null, options: LabelRenderer.ImageOptions = LabelRenderer.ImageOptions()): Bitmap =
    LabelRenderer.renderImagePreview(bitmap, targetHeightDots = height, imageOptions = options)

fun sameDots(expected: Bitmap, actual: Bitmap): Boolean {
    if (expected.width != actual.width || expected.height != actual.height) return false
    for (y in 0 until expected.height) for (x in 0 until expected.width) {
        if ((Color.red(expected.getPixel(x, y)) < 128) != (Color.red(actual.getPixel(x, y)) < 128)) return false
    }
    return true
}

/** Grants the Bluetooth permissions and switches the adapter on, as a user would before scanning. */
fun MainActivity.allowBluetooth() {
    shadowOf(application).grantPermissions(
        android.Manifest.permission.BLUETOOTH_SCAN,
        android.Manifest.permission.BLUETOOTH_CONNECT,
        android.Manifest.permission.ACCESS_FINE_LOCATION,
    )
    shadowOf(getSystemService(android.bluetooth.BluetoothManager::class.java).adapter).setEnabled(true)
}

fun MainActivity.deviceLabels(): List<String> =
    (0 until binding.deviceList.count).map { binding.deviceList.adapter.getItem(it).toString() }

/** On the setup screen: picks the listed printer and taps connect, then waits for the outcome. */
fun MainActivity.connectListed(printer: de.sn42.printstar.standin.StandInPrinter, expectConnected: Boolean = true) {
    binding.deviceList.performItemClick(null, deviceLabels().indexOfFirst { printer.address in it }, 0)
    binding.connectButton.performClick()
    if (expectConnected) {
        runUntil { binding.statusText.text.toString() == getString(R.string.status_connected, printer.name) }
    } else {
        runUntil { "Connect failed" in binding.logText.text }
    }
}

/** Scans with the printer in range and connects to it from the setup screen, then goes home. */
fun MainActivity.connectTo(printer: de.sn42.printstar.standin.StandInPrinter) {
    allowBluetooth()
    printer.placeInRange(this)
    binding.openHeaderSetupButton.performClick()
    binding.scanButton.performClick()
    idle()
    connectListed(printer)
    binding.backFromSetupButton.performClick()
}

fun funnyPrinter() = de.sn42.printstar.standin.StandInPrinter(PrinterProfile.FUNNY_PRINT, "FunnyPrint-7", "11:22:33:44:55:66")

fun pd01Printer() = de.sn42.printstar.standin.StandInPrinter(PrinterProfile.PD01, "PD01-Kueche", "AA:BB:CC:DD:EE:01")
