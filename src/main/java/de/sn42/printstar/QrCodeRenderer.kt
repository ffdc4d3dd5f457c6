package de.sn42.printstar

import android.graphics.Bitmap
import android.graphics.Color
import io.nayuki.qrcodegen.QrCode
import kotlin.math.max
import de.sn42.printstar.qr.DataTooLongException

object QrCodeRenderer {
    private const val QUIET_ZONE_MODULES = 4

    /**
     * Draws [text] as a square QR code of [size] pixels, black modules on white with a quiet zone
     * of four modules, centred. Text too long for any QR version throws DataTooLongException.
     */
    fun render(text: String, size: Int): Bitmap {
        val qr = try {
            QrCode.encodeText(text, QrCode.Ecc.MEDIUM)
        } catch (error: io.nayuki.qrcodegen.DataTooLongException) {
            throw DataTooLongException(error.message)
        }
        val modules = qr.size + QUIET_ZONE_MODULES * 2
        val moduleSize = max(1, size / modules)
        val side = max(size, modules * moduleSize)
        val origin = (side - modules * moduleSize) / 2 + QUIET_ZONE_MODULES * moduleSize
        val pixels = IntArray(side * side) { Color.WHITE }
        for (moduleY in 0 until qr.size) {
            for (moduleX in 0 until qr.size) {
                if (!qr.getModule(moduleX, moduleY)) continue
                for (dy in 0 until moduleSize) {
                    val rowStart = (origin + moduleY * moduleSize + dy) * side + origin + moduleX * moduleSize
                    pixels.fill(Color.BLACK, rowStart, rowStart + moduleSize)
                }
            }
        }
        return Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, side, 0, 0, side, side)
        }
    }
}
