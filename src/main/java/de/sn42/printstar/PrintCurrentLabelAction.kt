/*
 * Renders the current label template on a background dispatcher and prints the result as a label
 * job.
 */
package de.sn42.printstar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PrintCurrentLabelAction(
    private val activity: MainActivity,
) {
    suspend fun run() {
        // An exception from either rendering or printing ends up here, is logged, and is shown as
        // a toast.
        runCatching {
            val bitmap = withContext(Dispatchers.Default) {
                RenderCurrentLabelBitmap(activity).run()
            }
            activity.printerClient.printBitmap(bitmap, "label")
        }.getOrElse { error ->
            activity.onLog("Label print failed: ${error.message ?: error::class.java.simpleName}")
            activity.toast("Etikettdruck fehlgeschlagen.")
        }
    }
}
