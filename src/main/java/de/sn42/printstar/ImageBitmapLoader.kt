/*
 * Fetches a bitmap for one URI through the activity's loadBitmapFromUri when load is called.
 */
package de.sn42.printstar

import android.graphics.Bitmap
import android.net.Uri

internal class ImageBitmapLoader(
    private val activity: MainActivity,
    private val targetUri: Uri,
) {
    suspend fun load(): Bitmap {
        return activity.loadBitmapFromUri(targetUri)
    }
}
