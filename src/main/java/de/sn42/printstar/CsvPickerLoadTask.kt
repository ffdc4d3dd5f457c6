/*
 * Loads a picked CSV file, parses it with the activity's current import options and replaces the
 * activity's table data with the result. The file is read on the IO dispatcher, and parsing and
 * the activity updates run back in the caller's context. Any failure other than cancellation is
 * logged and shown as a toast.
 */
package de.sn42.printstar

import android.net.Uri

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CsvPickerLoadTask(
    private val activity: MainActivity,
    private val targetUri: Uri,
) {
    suspend operator fun invoke() {
        try {
            val text = withContext(Dispatchers.IO) {
                CsvPickerContentLoader(activity, targetUri).load()
            }
            val dataset = CsvParser.parse(text, activity.currentCsvImportOptions())
            // Clearing first makes a new file replace earlier rows instead of appending to them.
            activity.csvRows.clear()
            activity.csvRows.addAll(dataset.rows)
            activity.csvHeaders = dataset.headers
            activity.updateCsvStatus()
            activity.syncCsvPreviewControls()
            activity.refreshCsvRowsTable()
        } catch (error: CancellationException) {
            // A scope cancelled while loading, e.g. a closed screen, is no load failure.
            throw error
        } catch (error: Throwable) {
            activity.onLog("CSV load failed: ${error.message ?: error.javaClass.simpleName}")
            activity.toast("CSV konnte nicht geladen werden.")
        }
    }
}
