/*
 * Composes printable label bitmaps 384 dots wide from a LabelTemplate by painting each element
 * (text, image, QR code, shape) in list order onto a white canvas sized to the label length plus
 * its gap. renderTemplate creates the bitmap and hands it to drawTemplate, which dispatches by
 * element type; text and QR content go through PlaceholderResolver when a row is supplied. Three
 * access-ordered LRU maps, shared by every caller of this singleton, cache decoded images,
 * processed image renders and QR bitmaps. Each map is locked only around its own get or put, and
 * the costly work runs outside the lock. Base64 PNG helpers store images inside templates, and a
 * framed thumbnail serves the gallery.
 */
package de.sn42.printstar

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Base64
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object LabelComposer {
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }
    private val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
        isFilterBitmap = true
    }
    private val qrPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = false
        isDither = false
    }
    /**
     * Access order is true, so every get moves an entry to the end, and removeEldestEntry drops
     * the least recently used entry once an insert pushes the size past 12.
     */
    private val decodedBitmapCache = object : LinkedHashMap<String, Bitmap>(12, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Bitmap>?): Boolean = size > 12
    }
    /**
     * Holds at most 24 processed images, keyed by the source key plus every option that
     * renderImagePreview receives.
     */
    private val renderedBitmapCache = object : LinkedHashMap<String, Bitmap>(24, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Bitmap>?): Boolean = size > 24
    }
    /**
     * Holds at most 24 QR bitmaps, keyed by resolved content and pixel dimension, so each distinct
     * row value gets its own entry.
     */
    private val qrBitmapCache = object : LinkedHashMap<String, Bitmap>(24, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Bitmap>?): Boolean = size > 24
    }

    /**
     * The template width is clamped to 20..80 mm, and the 384 dots are spread across it: 48 mm
     * gives 8 dots/mm, while 100 mm is clamped to 80 and gives 4.8.
     */
    fun dotsPerMm(template: LabelTemplate): Float {
        val widthMm = template.widthMm.coerceIn(20, 80).toFloat()
        return 384f / widthMm
    }

    /**
     * Rounded length times density, at least 32 dots; for example, 30 mm on a 48 mm wide template
     * gives 240.
     */
    fun labelHeightDots(template: LabelTemplate): Int {
        return max(32, (template.lengthMm * dotsPerMm(template)).roundToInt())
    }

    /**
     * A negative gap is clamped to 0, so no gap rows are added.
     */
    fun gapHeightDots(template: LabelTemplate): Int {
        return max(0, (template.gapMm * dotsPerMm(template)).roundToInt())
    }

    /**
     * The bitmap holds the label plus its gap, and both totals are row-aligned by LabelRenderer.
     * Only the label part gets the white background in drawTemplate, while drawColor whitens the
     * gap as well. A null row draws text and QR content as it stands, for a resolved template.
     */
    fun renderTemplate(
        template: LabelTemplate,
        row: Map<String, String>? = emptyMap(),
        index: Int = 0,
    ): Bitmap {
        val labelHeight = LabelRenderer.alignRows(labelHeightDots(template))
        // The width is fixed at 384, which is the same figure dotsPerMm divides by, so millimetre
        // positions map onto the full bitmap width.
        val bitmap = Bitmap.createBitmap(
            384,
            LabelRenderer.alignRows(labelHeight + gapHeightDots(template)),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        drawTemplate(canvas, template, row, index)
        return bitmap
    }

    /**
     * Placeholders are substituted first, and the resolved copy is then rendered without a row.
     * This stops values that contain placeholder syntax from being expanded a second time.
     */
    fun renderResolvedTemplate(
        template: LabelTemplate,
        row: Map<String, String> = emptyMap(),
        index: Int = 0,
    ): Bitmap {
        return renderTemplate(resolveTemplate(template, row, index), row = null)
    }

    /**
     * Fits the whole rendered label into a 240x320 tile with its aspect ratio kept and centres it
     * on a beige background with a rounded frame.
     */
    fun renderGalleryPreview(template: LabelTemplate): Bitmap {
        val bitmap = renderTemplate(template)
        val targetWidth = 240
        val targetHeight = 320
        val frameInset = 6f
        // The smaller ratio wins, so both sides fit: a 384x256 bitmap gives min(0.625, 1.25) =
        // 0.625 and becomes 240x160.
        val scale = min(
            targetWidth.toFloat() / bitmap.width,
            targetHeight.toFloat() / bitmap.height
        )
        // Each side has a floor of 48, which overrides the aspect ratio for very long or very
        // narrow labels.
        val scaledWidth = max(48, (bitmap.width * scale).roundToInt())
        val scaledHeight = max(48, (bitmap.height * scale).roundToInt())
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)

        val output = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawColor(Color.parseColor("#F7F3EA"))

        // Centring offsets; a 240x160 image lands at (0, 80), and the frame extends 6 px beyond it
        // on every side.
        val frameLeft = (targetWidth - scaledWidth) / 2f
        val frameTop = (targetHeight - scaledHeight) / 2f
        val frameRect = RectF(
            frameLeft - frameInset,
            frameTop - frameInset,
            frameLeft + scaledWidth + frameInset,
            frameTop + scaledHeight + frameInset
        )
        val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#D9D1C0")
        }
        // The frame is drawn before the label, so only its 6 px border stays visible around the
        // image.
        canvas.drawRoundRect(frameRect, 18f, 18f, framePaint)
        canvas.drawBitmap(
            scaledBitmap,
            frameLeft,
            frameTop,
            Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        )
        return output
    }

    fun drawTemplate(
        canvas: Canvas,
        template: LabelTemplate,
        row: Map<String, String>? = emptyMap(),
        index: Int = 0
    ) {
        canvas.drawRect(0f, 0f, 384f, labelHeightDots(template).toFloat(), backgroundPaint)
        // Elements paint in list order, so later elements cover earlier ones where they overlap.
        template.elements.forEach { element ->
            drawElement(canvas, element, row, index)
        }
    }

    /**
     * Returns null for blank input or for data that fails to decode. Failures are not cached, so
     * the same bad data is decoded again on every call.
     */
    fun decodeBitmap(imageData: String): Bitmap? {
        if (imageData.isBlank()) return null
        val cacheKey = bitmapCacheKey(imageData)
        synchronized(decodedBitmapCache) {
            decodedBitmapCache[cacheKey]?.let { return it }
        }
        // Two threads that miss the cache at the same time both decode the data, and the last put
        // wins. runCatching turns a Base64 error into null, and decodeByteArray returns null for
        // bytes it cannot read.
        val bitmap = runCatching {
            val bytes = Base64.decode(imageData, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }.getOrNull() ?: return null
        synchronized(decodedBitmapCache) {
            decodedBitmapCache[cacheKey] = bitmap
        }
        return bitmap
    }

    /**
     * Downscales to a longest side of 1280, writes lossless PNG (the quality argument does not
     * affect PNG) and uses NO_WRAP, so the Base64 string has no line breaks. decodeBitmap reads it
     * back with DEFAULT.
     */
    fun encodeBitmap(bitmap: Bitmap): String {
        val safeBitmap = scaleForStorage(bitmap)
        val output = ByteArrayOutputStream()
        safeBitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
    }

    private fun drawElement(
        canvas: Canvas,
        element: LabelElement,
        row: Map<String, String>?,
        copyIndex: Int,
    ) {
        when (element) {
            is TextLabelElement -> drawTextElement(canvas, element, row, copyIndex)
            is ImageLabelElement -> drawImageElement(canvas, element)
            is QrLabelElement -> drawQrElement(canvas, element, row, copyIndex)
            is ShapeLabelElement -> drawShapeElement(canvas, element)
        }
    }

    private fun drawTextElement(
        canvas: Canvas,
        element: TextLabelElement,
        row: Map<String, String>?,
        copyIndex: Int,
    ) {
        // A null row keeps the text unchanged, while an empty map still passes the text through
        // the resolver.
        val resolvedText = row?.let { PlaceholderResolver.resolve(element.text, it, copyIndex) } ?: element.text
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = LabelRenderer.textColor(element.brightnessPercent)
            textSize = element.fontSizeDots.toFloat()
            typeface = LabelRenderer.createTypeface(element.fontFamily)
        }
        // The layout is at least 20 dots wide even for narrower elements; the clipRect below trims
        // anything outside the element box.
        val width = max(20, element.width.roundToInt())
        val layout = LabelRenderer.createTextLayout(resolvedText, paint, width, Layout.Alignment.ALIGN_NORMAL)
        canvas.save()
        // Rotates about the element centre and then shifts the origin back to the box's top-left
        // corner. For x=10 and width=100, the pivot is at x=60.
        canvas.translate(element.x + element.width / 2f, element.y + element.height / 2f)
        canvas.rotate(element.rotation)
        canvas.translate(-(element.width / 2f), -(element.height / 2f))
        canvas.clipRect(0f, 0f, element.width, element.height)
        layout.draw(canvas)
        // Restoring undoes the transform and the clip, so they do not carry over to the next
        // element.
        canvas.restore()
    }

    private fun drawImageElement(canvas: Canvas, element: ImageLabelElement) {
        // If the image is missing or cannot be decoded, the element is skipped without drawing
        // anything.
        val bitmap = renderedImageBitmap(element) ?: return
        canvas.save()
        canvas.translate(element.x + element.width / 2f, element.y + element.height / 2f)
        canvas.rotate(element.rotation)
        canvas.translate(-(element.width / 2f), -(element.height / 2f))
        canvas.drawBitmap(bitmap, null, RectF(0f, 0f, element.width, element.height), imagePaint)
        canvas.restore()
    }

    private fun drawQrElement(
        canvas: Canvas,
        element: QrLabelElement,
        row: Map<String, String>?,
        copyIndex: Int,
    ) {
        val resolvedContent = row?.let { PlaceholderResolver.resolve(element.content, it, copyIndex) } ?: element.content
        // The QR bitmap is square, sized from the shorter side with a floor of 64 (a 50x80 element
        // gives 64), and is then scaled into the full element rect. qrPaint turns filtering off,
        // so the modules keep hard edges after scaling.
        val dimension = max(64, minOf(element.width, element.height).roundToInt())
        val cacheKey = "$resolvedContent|$dimension"
        // The lookup and the insert use separate locks, and the render runs unlocked, so
        // concurrent misses may render the same code twice.
        val bitmap = synchronized(qrBitmapCache) { qrBitmapCache[cacheKey] } ?: run {
            val rendered = QrCodeRenderer.render(resolvedContent, dimension)
            synchronized(qrBitmapCache) {
                qrBitmapCache[cacheKey] = rendered
            }
            rendered
        }
        canvas.save()
        canvas.translate(element.x + element.width / 2f, element.y + element.height / 2f)
        canvas.rotate(element.rotation)
        canvas.translate(-(element.width / 2f), -(element.height / 2f))
        canvas.drawBitmap(bitmap, null, RectF(0f, 0f, element.width, element.height), qrPaint)
        canvas.restore()
    }

    private fun drawShapeElement(canvas: Canvas, element: ShapeLabelElement) {
        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = LabelRenderer.textColor(element.strokeBrightnessPercent)
            style = Paint.Style.STROKE
            // The stroke is at least 1 dot wide, and shapePathEffect scales its dash lengths from
            // this value.
            strokeWidth = element.strokeWidthDots.coerceAtLeast(1).toFloat()
            pathEffect = shapePathEffect(element.strokePattern, strokeWidth)
        }
        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = LabelRenderer.textColor(element.fillBrightnessPercent)
            style = Paint.Style.FILL
        }
        val rect = RectF(0f, 0f, element.width, element.height)
        canvas.save()
        when (element.shapeKind) {
            // A line ignores rotation: it runs in canvas coordinates from (x, y) to the opposite
            // corner of the element box.
            ShapeKind.LINE -> {
                canvas.drawLine(
                    element.x,
                    element.y,
                    element.x + element.width,
                    element.y + element.height,
                    strokePaint
                )
            }
            ShapeKind.RECTANGLE -> {
                canvas.translate(element.x + element.width / 2f, element.y + element.height / 2f)
                canvas.rotate(element.rotation)
                canvas.translate(-(element.width / 2f), -(element.height / 2f))
                // Fill is drawn before the stroke, so the outline stays on top.
                if (element.fillEnabled) {
                    canvas.drawRect(rect, fillPaint)
                }
                canvas.drawRect(rect, strokePaint)
            }
            ShapeKind.CIRCLE -> {
                canvas.translate(element.x + element.width / 2f, element.y + element.height / 2f)
                canvas.rotate(element.rotation)
                canvas.translate(-(element.width / 2f), -(element.height / 2f))
                if (element.fillEnabled) {
                    canvas.drawOval(rect, fillPaint)
                }
                canvas.drawOval(rect, strokePaint)
            }
        }
        canvas.restore()
    }

    private fun renderedImageBitmap(element: ImageLabelElement): Bitmap? {
        val source = decodeBitmap(element.imageData) ?: return null
        // Because the key includes every input to the render, changing size, dithering, density,
        // zoom or offset produces a new cache entry instead of reusing a stale image.
        val cacheKey = buildString {
            append(bitmapCacheKey(element.imageData))
            append('|')
            append(element.width.roundToInt())
            append('|')
            append(element.height.roundToInt())
            append('|')
            append(element.useDithering)
            append('|')
            append(element.densityPercent)
            append('|')
            append(element.zoomPercent)
            append('|')
            append(element.horizontalOffsetPercent)
            append('|')
            append(element.verticalOffsetPercent)
        }
        synchronized(renderedBitmapCache) {
            renderedBitmapCache[cacheKey]?.let { return it }
        }
        // Each side is at least 16 dots, even when the element box is smaller.
        val rendered = LabelRenderer.renderImagePreview(
            source = source,
            widthDots = max(16, element.width.roundToInt()),
            targetHeightDots = max(16, element.height.roundToInt()),
            imageOptions = LabelRenderer.ImageOptions(
                useDithering = element.useDithering,
                densityPercent = element.densityPercent,
                zoomPercent = element.zoomPercent,
                horizontalOffsetPercent = element.horizontalOffsetPercent,
                verticalOffsetPercent = element.verticalOffsetPercent,
            ),
        )
        synchronized(renderedBitmapCache) {
            renderedBitmapCache[cacheKey] = rendered
        }
        return rendered
    }

    /**
     * The key is the data's hashCode and length joined by a colon, for example "-4213:8000",
     * rather than the whole Base64 string.
     */
    private fun bitmapCacheKey(imageData: String): String {
        return "${imageData.hashCode()}:${imageData.length}"
    }

    /**
     * The arrays alternate on and off lengths in multiples of the stroke width; at width 2, DASHED
     * gives 6.4 on and 3.6 off, and DASH_DOT gives dash, gap, dot, gap.
     */
    private fun shapePathEffect(pattern: StrokePattern, strokeWidth: Float): DashPathEffect? {
        return when (pattern) {
            StrokePattern.SOLID -> null
            StrokePattern.DOTTED -> DashPathEffect(floatArrayOf(strokeWidth, strokeWidth * 1.6f), 0f)
            StrokePattern.DASHED -> DashPathEffect(floatArrayOf(strokeWidth * 3.2f, strokeWidth * 1.8f), 0f)
            StrokePattern.DASH_DOT -> DashPathEffect(
                floatArrayOf(
                    strokeWidth * 3.2f,
                    strokeWidth * 1.6f,
                    strokeWidth,
                    strokeWidth * 1.6f
                ),
                0f
            )
        }
    }

    /**
     * Builds a new template in which text and QR content already have placeholders substituted.
     * Image and shape elements are copied unchanged, so every element in the result is a new
     * object.
     */
    private fun resolveTemplate(
        template: LabelTemplate,
        row: Map<String, String>,
        copyIndex: Int,
    ): LabelTemplate {
        return template.copy(
            elements = template.elements.map { element ->
                when (element) {
                    is TextLabelElement -> element.copy(text = PlaceholderResolver.resolve(element.text, row, copyIndex))
                    is QrLabelElement -> element.copy(content = PlaceholderResolver.resolve(element.content, row, copyIndex))
                    is ImageLabelElement -> element.copy()
                    is ShapeLabelElement -> element.copy()
                }
            }.toMutableList()
        )
    }

    /**
     * Returns the same bitmap if its longest side is at most 1280. Otherwise it scales
     * proportionally, with each side at least 1: 2560x1440 uses ratio 0.5 and becomes 1280x720.
     */
    private fun scaleForStorage(bitmap: Bitmap): Bitmap {
        val longSide = max(bitmap.width, bitmap.height)
        if (longSide <= 1280) return bitmap
        val ratio = 1280f / longSide
        return Bitmap.createScaledBitmap(
            bitmap,
            max(1, (bitmap.width * ratio).roundToInt()),
            max(1, (bitmap.height * ratio).roundToInt()),
            true
        )
    }
}
