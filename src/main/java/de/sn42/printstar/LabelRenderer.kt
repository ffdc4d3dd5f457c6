/*
 * Renders labels as bitmaps sized in printer dots and turns images into packed one-bit rows. Text
 * is laid out with StaticLayout and drawn centred inside a padded white bitmap, and the test
 * pattern is drawn straight onto a canvas. Images are first scaled, zoomed and cropped onto white
 * by prepareImage, then reduced to pure black and white by a fixed threshold or by error
 * diffusion; toPackedRows packs that same result eight dots per byte. Every rendered height passes
 * through alignRows, so it is even. The object keeps no state, and each call allocates its own
 * bitmaps and buffers.
 */
package de.sn42.printstar

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import kotlin.math.max
import kotlin.math.roundToInt

object LabelRenderer {
    /**
     * Padding is applied on every side, so text wraps within widthDots minus 40, which is 344 dots
     * at the default width of 384.
     */
    private const val DEFAULT_PADDING = 20
    /**
     * In threshold mode, mid-greys up to 159 still print black, so this cut-off favours darker
     * output over the 128 used for dithering.
     */
    private const val STANDARD_THRESHOLD = 160f
    private const val DITHER_THRESHOLD = 128f
    /**
     * Zoom is clamped to this range, so an image never covers less than the full target area.
     */
    private const val MIN_ZOOM_PERCENT = 100
    private const val MAX_ZOOM_PERCENT = 300

    enum class FontFamily(val label: String) {
        SANS("Sans"),
        SERIF("Serif"),
        MONO("Monospace"),
        SANS_BOLD("Sans Fett")
    }

    /**
     * fontSizeDots becomes the paint text size in pixels, and each bitmap pixel is one dot;
     * brightnessPercent is mapped by textColor, where a higher value gives darker text.
     */
    data class TextOptions(
        val fontSizeDots: Int = 34,
        val fontFamily: FontFamily = FontFamily.MONO,
        val brightnessPercent: Int = 100
    )

    /**
     * densityPercent is clamped to 50..150, zoomPercent to 100..300 and both offsets to 0..100; an
     * offset of 50 centres the visible crop.
     */
    data class ImageOptions(
        val useDithering: Boolean = false,
        val densityPercent: Int = 100,
        val zoomPercent: Int = 100,
        val horizontalOffsetPercent: Int = 50,
        val verticalOffsetPercent: Int = 50
    )

    fun renderText(
        text: String,
        widthDots: Int = 384,
        textOptions: TextOptions = TextOptions()
    ): Bitmap {
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor(textOptions.brightnessPercent)
            textSize = textOptions.fontSizeDots.toFloat()
            typeface = createTypeface(textOptions.fontFamily)
        }
        /**
         * Blank or empty text is replaced by a fixed caption, so the label is never empty.
         */
        val layout: StaticLayout = createTextLayout(
            text = text.ifBlank { "SN42 PrintStar" },
            paint = paint,
            width = widthDots - DEFAULT_PADDING * 2,
            alignment = Layout.Alignment.ALIGN_CENTER
        )
        /**
         * Height is the text height plus top and bottom padding, with at least 96 rows, then made
         * even: a layout of 57 gives 97, which becomes 98.
         */
        val height = alignRows(max(layout.height + DEFAULT_PADDING * 2, 96))
        val bitmap = Bitmap.createBitmap(widthDots, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.save()
        /**
         * StaticLayout draws from the canvas origin, so translating first places the text inside
         * the padding.
         */
        canvas.translate(DEFAULT_PADDING.toFloat(), DEFAULT_PADDING.toFloat())
        layout.draw(canvas)
        canvas.restore()
        return bitmap
    }

    fun renderTestPattern(
        widthDots: Int = 384,
        heightDots: Int = 192
    ): Bitmap {
        val height = alignRows(heightDots)
        val bitmap = Bitmap.createBitmap(widthDots, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = 4f
        }
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.FILL
            textSize = 28f
            typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
        }

        canvas.drawColor(Color.WHITE)
        // Inset by 2 so that the 4-dot stroke, centred on the edge, stays fully inside the bitmap.
        canvas.drawRect(2f, 2f, widthDots - 2f, height - 2f, stroke)
        canvas.drawLine(0f, 0f, widthDots.toFloat(), height.toFloat(), stroke)
        canvas.drawLine(widthDots.toFloat(), 0f, 0f, height.toFloat(), stroke)
        canvas.drawRect(24f, 24f, widthDots - 24f, height - 24f, stroke)
        // Text baselines sit 54 dots from the top and from the bottom, inside the inner frame.
        canvas.drawText("SN42", 32f, 54f, fill)
        canvas.drawText("PRINTSTAR", 32f, height - 54f, fill)

        return bitmap
    }

    /**
     * With width / 8 bytes per row, 384 dots give 48 bytes per row, and 100 rows give 4800 bytes.
     */
    fun toPackedRows(
        source: Bitmap,
        widthDots: Int = 384,
        targetHeightDots: Int? = null,
        imageOptions: ImageOptions = ImageOptions()
    ): ByteArray {
        val monochrome = renderImagePreview(
            source = source,
            widthDots = widthDots,
            targetHeightDots = targetHeightDots,
            imageOptions = imageOptions
        )
        return packMonochromeRows(monochrome)
    }

    fun renderImagePreview(
        source: Bitmap,
        widthDots: Int = 384,
        targetHeightDots: Int? = null,
        imageOptions: ImageOptions = ImageOptions()
    ): Bitmap {
        val prepared = prepareImage(source, widthDots, targetHeightDots, imageOptions)
        return if (imageOptions.useDithering) {
            renderDitheredBitmap(prepared, imageOptions)
        } else {
            renderThresholdBitmap(prepared, imageOptions)
        }
    }

    fun createTypeface(fontFamily: FontFamily): Typeface {
        return when (fontFamily) {
            FontFamily.SANS -> Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
            FontFamily.SERIF -> Typeface.create(Typeface.SERIF, Typeface.NORMAL)
            FontFamily.MONO -> Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL)
            FontFamily.SANS_BOLD -> Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        }
    }

    /**
     * 0 gives white, 100 gives black, and 50 gives 127.5, which rounds to 128; values outside
     * 0..100 are clamped first.
     */
    fun textColor(brightnessPercent: Int): Int {
        val normalized = brightnessPercent.coerceIn(0, 100)

        val value = (255f - (normalized / 100f) * 255f)
            .roundToInt()
            .coerceIn(0, 255)

        return Color.rgb(value, value, value)
    }

    /**
     * Odd heights gain one row, for example 97 becomes 98; even heights are returned unchanged.
     */
    fun alignRows(height: Int): Int {
        return if (height % 2 == 0) {
            height
        } else {
            height + 1
        }
    }

    private fun renderThresholdBitmap(source: Bitmap, imageOptions: ImageOptions): Bitmap {
        val width = source.width
        val height = source.height
        val pixels = IntArray(width * height)
        val output = IntArray(width * height)

        // Pixels are read row by row with the bitmap width as the stride, so the pixel at x, y
        // sits at index y * width + x.
        source.getPixels(pixels, 0, width, 0, 0, width, height)
        for (index in pixels.indices) {
            val luminance = adjustedLuminance(pixels[index], imageOptions)
            output[index] = if (luminance < STANDARD_THRESHOLD) Color.BLACK else Color.WHITE
        }

        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            setPixels(output, 0, width, 0, 0, width, height)
        }
    }

    private fun renderDitheredBitmap(source: Bitmap, imageOptions: ImageOptions): Bitmap {
        val width = source.width
        val height = source.height
        val pixels = IntArray(width * height)
        val output = IntArray(width * height)
        // Luminance is kept as floats so that fractions of the diffused error carry over between
        // pixels.
        val gray = FloatArray(width * height)

        source.getPixels(pixels, 0, width, 0, 0, width, height)
        for (index in pixels.indices) {
            gray[index] = adjustedLuminance(pixels[index], imageOptions)
        }

        // The scan must run row by row from left to right, because error is only pushed to the
        // right and to the next row, onto pixels not yet decided.
        for (y in 0 until height) {
            for (x in 0 until width) {
                val index = y * width + x
                val oldValue = gray[index]
                // For example, a grey of 100 becomes black with an error of 100, and the right
                // neighbour gains 43.75.
                val newValue = if (oldValue < DITHER_THRESHOLD) 0f else 255f
                val error = oldValue - newValue

                gray[index] = newValue
                output[index] = if (newValue == 0f) Color.BLACK else Color.WHITE

                distributeError(gray, width, height, x, y, error)
            }
        }

        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            setPixels(output, 0, width, 0, 0, width, height)
        }
    }

    private fun prepareImage(
        source: Bitmap,
        widthDots: Int,
        targetHeightDots: Int?,
        imageOptions: ImageOptions
    ): Bitmap {
        // Without an explicit height, the height follows the source aspect ratio; either way it is
        // at least 16 and even.
        val targetHeight = alignRows(max(16, targetHeightDots ?: targetHeightFor(source, widthDots)))
        val prepared = Bitmap.createBitmap(widthDots, targetHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(prepared)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)

        // Example: a 384 by 200 target at zoom 150 scales to 576 by 300, leaving 192 and 100
        // spare; offsets of 50 shift the image by 96 and 50 to show its centre. At zoom 100
        // nothing is spare, so the offsets have no effect.
        val zoomPercent = imageOptions.zoomPercent.coerceIn(MIN_ZOOM_PERCENT, MAX_ZOOM_PERCENT)
        val horizontalOffsetPercent = imageOptions.horizontalOffsetPercent.coerceIn(0, 100)
        val verticalOffsetPercent = imageOptions.verticalOffsetPercent.coerceIn(0, 100)
        val zoomFactor = zoomPercent / 100f
        val scaledWidth = widthDots * zoomFactor
        val scaledHeight = prepared.height * zoomFactor
        val offsetX = (scaledWidth - widthDots).coerceAtLeast(0f) * (horizontalOffsetPercent / 100f)
        val offsetY = (scaledHeight - prepared.height).coerceAtLeast(0f) * (verticalOffsetPercent / 100f)

        // The white fill makes any area the image leaves transparent, or fails to cover, print as
        // blank paper.
        canvas.drawColor(Color.WHITE)
        // A null source rect draws the whole bitmap stretched into the destination, and the canvas
        // clips whatever falls outside. An explicit height that differs from the aspect ratio
        // therefore distorts the image.
        canvas.drawBitmap(
            source,
            null,
            RectF(-offsetX, -offsetY, scaledWidth - offsetX, scaledHeight - offsetY),
            paint
        )

        return prepared
    }

    // One bit per dot, most significant bit first; a set bit prints black.
    private fun packMonochromeRows(source: Bitmap): ByteArray {
        val width = source.width
        val height = source.height
        // Only whole bytes are packed per row.
        val bytesPerLine = width / 8
        val pixels = IntArray(width * height)
        val output = ByteArray(bytesPerLine * height)

        source.getPixels(pixels, 0, width, 0, 0, width, height)

        var offset = 0
        for (y in 0 until height) {
            for (byteIndex in 0 until bytesPerLine) {
                var packed = 0
                for (bit in 0 until 8) {
                    val pixel = pixels[y * width + byteIndex * 8 + bit]
                    // Only the red channel is checked, which is enough because both renderers
                    // output pure black or pure white.
                    if (Color.red(pixel) < 128) {
                        packed = packed or (1 shl (7 - bit))
                    }
                }
                output[offset++] = packed.toByte()
            }
        }

        return output
    }

    // Floyd-Steinberg error diffusion to the neighbouring pixels.
    private fun distributeError(
        gray: FloatArray,
        width: Int,
        height: Int,
        x: Int,
        y: Int,
        error: Float
    ) {
        // The weights 7, 3, 5 and 1 add up to 16, so the full error is passed on, except where
        // addError drops neighbours outside the image.
        addError(gray, width, height, x + 1, y, error * 7f / 16f)
        addError(gray, width, height, x - 1, y + 1, error * 3f / 16f)
        addError(gray, width, height, x, y + 1, error * 5f / 16f)
        addError(gray, width, height, x + 1, y + 1, error * 1f / 16f)
    }

    private fun addError(gray: FloatArray, width: Int, height: Int, x: Int, y: Int, error: Float) {
        if (x < 0 || x >= width || y < 0 || y >= height) return
        val index = y * width + x
        // Clamping throws away any error that would push a value past 0 or 255.
        gray[index] = (gray[index] + error).coerceIn(0f, 255f)
    }

    // Luminance of the pixel composited over white, shifted by the density setting.
    private fun adjustedLuminance(pixel: Int, imageOptions: ImageOptions): Float {
        // A fully transparent pixel counts as white (255), and a half-transparent black pixel
        // counts as about 127.5.
        val alpha = Color.alpha(pixel) / 255f
        val r = Color.red(pixel) * alpha + 255f * (1f - alpha)
        val g = Color.green(pixel) * alpha + 255f * (1f - alpha)
        val b = Color.blue(pixel) * alpha + 255f * (1f - alpha)
        // Standard BT.601 luma weights.
        val baseLuminance = r * 0.299f + g * 0.587f + b * 0.114f
        val densityPercent = imageOptions.densityPercent.coerceIn(50, 150)
        // Density 150 subtracts 60 and density 50 adds 60, for example: luminance 200 at density
        // 150 becomes 140, which is below 160 and so prints black in threshold mode.
        val delta = (densityPercent - 100) * 1.2f
        return (baseLuminance - delta).coerceIn(0f, 255f)
    }

    /**
     * On API 23 and later the builder is used; older versions fall back to the constructor with a
     * spacing multiplier of 1, no extra spacing and include-pad on, which gives the same line
     * spacing.
     */
    fun createTextLayout(
        text: String,
        paint: TextPaint,
        width: Int,
        alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL
    ): StaticLayout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
            .setAlignment(alignment)
            .setIncludePad(true)
            .build()
    } else {
        @Suppress("DEPRECATION")
        StaticLayout(
            text,
            paint,
            width,
            alignment,
            1f,
            0f,
            true
        )
    }

    /**
     * Example: an 800 by 600 source at 384 dots scales by 0.48 to 288 rows, while a 1000 by 20
     * strip gives 8 rows, which is raised to 16.
     */
    private fun targetHeightFor(source: Bitmap, widthDots: Int): Int {
        val scale = widthDots.toFloat() / source.width.toFloat()
        return max(16, alignRows((source.height * scale).roundToInt()))
    }
}
