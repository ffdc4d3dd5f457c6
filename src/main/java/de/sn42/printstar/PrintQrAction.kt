package de.sn42.printstar

internal class PrintQrAction(
    private val rawContent: String,
    private val activity: MainActivity,
) {
    suspend fun run() {
        runCatching {
            // Placeholders resolve with index 0 and no row values, so $# gives the first number.
            val resolved = PlaceholderResolver.resolve(rawContent, index = 0)
            // Unlike the other print actions, rendering here stays on the caller's dispatcher.
            val qr = QrCodeRenderer.render(resolved, activity.currentQrSize())
            activity.printerClient.printBitmap(qr, "qr")
        }.getOrElse { error ->
            activity.onLog("QR print failed: ${error.message ?: error::class.java.simpleName}")
            activity.toast("QR-Druck fehlgeschlagen.")
        }
    }
}
