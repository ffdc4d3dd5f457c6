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
