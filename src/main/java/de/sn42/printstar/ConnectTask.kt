/*
 * Connects the printer client to a scan target using the given profile, and catches any thrown
 * error so it becomes a log line plus a toast.
 */
package de.sn42.printstar

suspend fun connectTask(target: BlePrinterClient.ScanTarget, activity: MainActivity, profile: PrinterProfile) {
    runCatching {
        if (target.detectedProfile != null && target.detectedProfile != activity.preferredPrinterProfile) {
            activity.onLog("Using detected profile ${target.detectedProfile.shortLabel} for ${target.displayName}.")
        }
        activity.printerClient.connect(target, profile)
    }.onFailure { error ->
        val message = error.message ?: error::class.java.simpleName
        activity.onLog("Connect failed: $message")
        activity.toast("Verbindung fehlgeschlagen.")
    }
}
