/*
 * Prints each row the activity currently supplies as a serial label, rendering every bitmap on the
 * default dispatcher before sending it to the printer client in row order.
 */
package de.sn42.printstar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SerialPrintJob(private val activity: MainActivity) {
    suspend fun run() {
        runCatching {
            val rows = activity.currentSerialRows()
            rows.forEachIndexed { index, row ->
                val bitmap = withContext(Dispatchers.Default) { SerialLabelBitmap(activity, row, index).render() }
                activity.printerClient.printBitmap(bitmap, "label-$index")
            }
            // Picks the CSV toast wording whenever CSV rows are loaded; either way the count is
            // the rows printed.
            if (activity.csvRows.isNotEmpty()) {
                activity.toast(activity.getString(R.string.serial_print_started_csv, rows.size))
            } else {
                activity.toast(activity.getString(R.string.serial_print_started_count, rows.size))
            }
        }.onFailure {
            activity.onLog("Serial print failed: ${it.message ?: it.javaClass.simpleName}")
            activity.toast(activity.getString(R.string.serial_print_failed))
        }
    }
}
