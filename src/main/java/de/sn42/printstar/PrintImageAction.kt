/*
 * Prepares a print-sized preview of a bitmap off the main thread and sends it to the printer as an
 * image job. A failure at either step is logged, using the exception class name when there is no
 * message, and is shown as a toast.
 */
package de.sn42.printstar

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PrintImageAction(
    private val activity: MainActivity,
    private val bitmap: Bitmap,
) {
    suspend fun run() {
        runCatching {
            val preview = withContext(Dispatchers.Default) {
                PrepareImagePreview(bitmap, activity).run()
            }
            activity.printerClient.printBitmap(preview, "image")
        }.getOrElse { error ->
            activity.onLog("Image print failed: ${error.message ?: error::class.java.simpleName}")
            activity.toast("Bilddruck fehlgeschlagen.")
        }
    }
}
