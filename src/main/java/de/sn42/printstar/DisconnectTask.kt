/*
 * Disconnects the printer client and logs any failure instead of letting it propagate.
 */
package de.sn42.printstar

suspend fun disconnectTask(activity: MainActivity) {
    runCatching { activity.printerClient.disconnect() }
        .onFailure { error ->
            val message = error.message ?: error::class.java.simpleName
            activity.onLog("Disconnect failed: $message")
        }
}
