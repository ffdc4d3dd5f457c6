/*
 * Prints the printer client's test pattern and reports any failure through the activity log and a
 * toast.
 */
package de.sn42.printstar

suspend fun testPatternTask(activity: MainActivity) {
    runCatching { activity.printerClient.printTestPattern() }
        .onFailure { error ->
            val message = error.message ?: error::class.java.simpleName
            activity.onLog("Pattern failed: $message")
            activity.toast("Testmuster fehlgeschlagen.")
        }
}
