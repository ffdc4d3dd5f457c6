/*
 * Renders text to a bitmap with the activity's current text options, then prints it as TEXT
 * content. Rendering or printing errors are logged and shown in a toast.
 */
package de.sn42.printstar

suspend fun printTextTask(text: String, activity: MainActivity) {
    runCatching {
        val bitmap = LabelRenderer.renderText(text, textOptions = activity.currentTextOptions())
        activity.printerClient.printBitmap(
            bitmap = bitmap,
            label = "text",
            contentType = BlePrinterClient.PrintContent.TEXT,
        )
    }.onFailure { error ->
        val message = error.message ?: error::class.java.simpleName
        activity.onLog("Text print failed: $message")
        activity.toast("Textdruck fehlgeschlagen.")
    }
}
