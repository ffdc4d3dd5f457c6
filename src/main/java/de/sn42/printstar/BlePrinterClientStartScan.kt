/*
 * Waits out the scan duration, logs when no printer results arrived, then stops scanning.
 */
package de.sn42.printstar

import kotlinx.coroutines.delay

internal suspend fun BlePrinterClient.awaitScanEnd(durationMs: Long) {
    delay(durationMs)
    if (scanResults.isEmpty()) {
        listener.onLog("Scan finished without printer results.")
    }
    stopScan()
}
