package de.sn42.printstar

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrintModulesTest {
    /**
     * JUnit builds a fresh instance for each test, so every test gets its own activity and
     * printer.
     */
    private val activity = launchMain()
    private val b = activity.binding
    private val printer = funnyPrinter()

    private fun decodeQr(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // Copies the bitmap's pixels into a luminance source and lets ZXing's QR reader decode it;
        // an unreadable code throws.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun textIsPrintedInTheChosenFontAndSize() {
        // This test uses a PD-01 printer in place of the field's printer.
        val printer = pd01Printer()
        activity.connectTo(printer)
        b.openTextModuleButton.performClick()
        b.textInput.setText("Hallo Welt")
        b.textFontSpinner.setSelection(LabelRenderer.FontFamily.SERIF.ordinal)
        // The seek bar counts from size 12, so progress 36 selects 48.
        b.textSizeSeekBar.progress = 48 - 12
        assertEquals("Schriftgröße: 48", b.textSizeValueText.text.toString())
        b.printTextButton.performClick()
        runUntil { printer.jobs.isNotEmpty() }
        val expected = LabelRenderer.renderText("Hallo Welt", textOptions = LabelRenderer.TextOptions(48, LabelRenderer.FontFamily.SERIF))
        assertTrue(sameDots(printed(expected), printer.jobs.single()))
        // PD-01 drawing mode 0xBE carries 1 for text.
        assertTrue(printer.writes.any { it.size > 6 && it[2] == 0xBE.toByte() && it[6] == 1.toByte() })
    }

    @Test
    fun qrIsPreviewedAndPrintedAsAScannableCodeOfTheResolvedInput() {
        activity.connectTo(printer)
        b.openQrModuleButton.performClick()
        // $#{7:1} resolves to 7 for the first label, as the decoded text shows.
        b.qrInput.setText("https://sn42.de/etikett/$#{7:1}")
        // Progress counts from 96 px, so 104 selects 200 px.
        b.qrSizeSeekBar.progress = 200 - 96
        assertEquals("QR-Größe: 200 px", b.qrSizeValueText.text.toString())
        assertNotNull(b.qrPreviewImage.drawable)
        b.printQrButton.performClick()
        runUntil { printer.jobs.isNotEmpty() }
        assertEquals("https://sn42.de/etikett/7", decodeQr(printer.jobs.single()))

        // 5000 characters exceed what a QR code can hold, so printing must fail: the log and a
        // toast report it and the job count stays 1.
        b.qrInput.setText("x".repeat(5000))
        b.printQrButton.performClick()
        runUntil { "QR print failed" in b.logText.text }
        assertEquals("QR-Druck fehlgeschlagen.", latestToast())
        assertEquals(1, printer.jobs.size)
    }

    @Test
    fun pickedImageIsPreviewedAsItWillPrintThenPrinted() {
        activity.connectTo(printer)
        b.openImageModuleButton.performClick()
        // Printing before any picture is picked only shows the empty-editor toast.
        b.printImageButton.performClick()
        assertEquals(activity.getString(R.string.image_editor_empty), latestToast())
        val photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply {
            Canvas(this).drawColor(Color.rgb(150, 150, 150))
            Canvas(this).drawCircle(150f, 100f, 80f, Paint().apply { color = Color.BLACK })
        }
        b.printGalleryButton.performClick()
        activity.answerPicker("foto.png", png(photo))
        runUntil { b.imageEditorView.previewBitmap != null }
        // Density counts from 50 % and length from 10 mm, giving 120 % and 30 mm.
        b.imageDensitySeekBar.progress = 120 - 50
        b.imageDitherSwitch.isChecked = true
        b.imageLengthSeekBar.progress = 30 - 10
        assertEquals(listOf("Dichte: 120 %", "Etikettlänge: 30 mm"), listOf(b.imageDensityValueText.text.toString(), b.imageLengthValueText.text.toString()))
        // A 50 px drag to the left on the 400 x 300 editor, together with the switch and density,
        // must yield exactly these image options.
        b.imageEditorView.drawnAt(400, 300).drag(200f to 150f, 150f to 150f)
        assertEquals(LabelRenderer.ImageOptions(true, 120, 100, 63, 50), activity.imageOptions)
        val preview = b.imageEditorView.previewBitmap!!
        // A 30 mm label gives a preview 240 dots long.
        assertEquals(240, preview.height)
        assertTrue(sameDots(printed(photo, 240, activity.imageOptions), preview))
        assertTrue(b.imageStatusText.text.startsWith("foto.png"))

        b.printImageButton.performClick()
        runUntil { printer.jobs.isNotEmpty() }
        // The job must match the preview dot for dot, so the preview shows exactly what prints.
        assertTrue(sameDots(preview, printer.jobs.single()))

        b.printCameraButton.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // The camera result carries the photo as the data extra, and the status then names the
        // camera as the source.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        assertTrue(b.imageStatusText.text.startsWith("Kamera"))
    }
}
