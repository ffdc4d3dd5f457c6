/*
 * Loads a picked image on the IO dispatcher and hands the bitmap and a display name to the
 * supplied consumer. Cancellation propagates unchanged, while any other error is logged and shown
 * as a toast, and the consumer is then not called.
 */
package de.sn42.printstar

import android.graphics.Bitmap
import android.net.Uri

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ImagePickerLoadTask(
    private val consumer: (Bitmap, String) -> Unit,
    private val targetUri: Uri,
    private val activity: MainActivity,
) {
    suspend operator fun invoke() {
        try {
            val bitmap = withContext(Dispatchers.IO) {
                ImageBitmapLoader(activity, targetUri).load()
            }
            // A URI without a last path segment gets the fixed name "Bild".
            consumer(bitmap, targetUri.lastPathSegment ?: "Bild")
        } catch (error: CancellationException) {
            // A scope cancelled while loading, e.g. a closed screen, is no load failure.
            throw error
        } catch (error: Throwable) {
            activity.onLog("Image load failed: ${error.message ?: error.javaClass.simpleName}")
            activity.toast("Bild konnte nicht geladen werden.")
        }
    }
}
