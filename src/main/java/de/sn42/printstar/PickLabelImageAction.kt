/*
 * Encodes a picked bitmap off the main thread, then adds it as a new image element or overwrites
 * the data and source name of the given element.
 */
package de.sn42.printstar

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PickLabelImageAction(
    private val activity: MainActivity,
    private val label: String,
    private val replaceExisting: ImageLabelElement?,
    private val bitmap: Bitmap,
) {
    suspend fun run() {
        activity.onLog("Preparing label image: $label")
        val encoded = withContext(Dispatchers.Default) {
            PickedLabelEncoder(bitmap).encode()
        }
        if (replaceExisting == null) {
            activity.binding.labelEditorView.addElement(ImageLabelElement(imageData = encoded, sourceName = label))
        } else {
            // Changing the element in place does not tell the editor, so it must be notified and
            // the selection panel redrawn.
            replaceExisting.imageData = encoded
            replaceExisting.sourceName = label
            activity.binding.labelEditorView.notifyTemplateChanged()
            activity.updateSelectedElementUi(replaceExisting)
        }
    }
}
