package de.sn42.printstar

internal class PrintQrAction(
    private val rawContent: String,
    private val activity: MainActivity,
) {
    suspend fun run() {
        runCatching {
            // Placeholders resolve with rowIndex 0, so QR printing always uses the first row's
            // values.
            val resolved = PlaceholderResolver.resolve(rawContent, rowIndex = 0)
            // Unlike the other print actions, rendering here stays on the caller's dispatcher.
            val qr = QrCodeRenderer.render(resolved, activity.currentQrSize())
            activity.printerClient.printBitmap(qr, "qr")
        }.getOrElse { error ->
            activity.onLog("QR print failed: ${error.message ?: error::class.java.simpleName}")
            activity.toast("QR-Druck fehlgeschlagen.")
        }
    }
}
