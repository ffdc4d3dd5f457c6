/*
 * Prints each selected CSV row as its own label, rendering the bitmap on the default dispatcher
 * before sending it to the printer client, then toasts the row count.
 */
package de.sn42.printstar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CsvSerialPrintJob(
    private val selectedRows: List<CsvDataRow>,
    private val activity: MainActivity,
) {
    suspend fun run() {
        // An exception at any row stops the loop and shows the failure toast.
        runCatching {
            selectedRows.forEachIndexed { index, row ->
                val bitmap = withContext(Dispatchers.Default) { CsvSerialPrintBitmapRenderer(activity, row, index).render() }
                activity.printerClient.printBitmap(bitmap, "label-csv-$index")
            }
            activity.toast(activity.getString(R.string.serial_print_started_csv, selectedRows.size))
        }.onFailure {
            activity.onLog("CSV serial print failed: ${it.message ?: it.javaClass.simpleName}")
            activity.toast(activity.getString(R.string.serial_print_failed))
        }
    }
}
