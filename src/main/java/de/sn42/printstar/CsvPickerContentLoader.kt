/*
 * Reads the text behind one URI through the activity's loadTextFromUri when load is called.
 */
package de.sn42.printstar

import android.net.Uri

internal class CsvPickerContentLoader(
    private val activity: MainActivity,
    private val targetUri: Uri,
) {
    suspend fun load(): String {
        return activity.loadTextFromUri(targetUri)
    }
}
