/*
 * Draws a label template scaled to fit the view and lets the user select, drag, resize and reshape
 * its elements by touch. onDraw computes labelRect and the scale, and onTouchEvent and the handle
 * rectangles read them back through currentScale, so touch mapping relies on the last draw. Edits
 * change elements in place inside template.elements and are reported through
 * listener.onTemplateChanged, and every listener call is wrapped in runCatching. Lines keep a
 * start point in x/y and a signed offset to their end point in width/height, so they have their
 * own move, resize, clamp and hit-test paths. Other elements are boxes with a 32-dot minimum size.
 */
package de.sn42.printstar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * Label width in dots. Element coordinates, the horizontal clamps and the render scale are all
 * measured against it.
 */
private const val LABEL_WIDTH_DOTS = 384f

class LabelEditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    interface Listener {
        fun onSelectionChanged(element: LabelElement?)
        fun onTemplateChanged(template: LabelTemplate)
        fun onCanvasTapped()
    }

    /**
     * Every call to this listener goes through runCatching, so an exception thrown by a callback
     * never reaches touch handling or drawing.
     */
    var listener: Listener? = null
    /**
     * A new template is clamped into the label area in place, which changes the elements of the
     * object passed in, before the redraw.
     */
    var template: LabelTemplate = LabelTemplate()
        set(value) {
            field = value
            constrainElements()
            invalidate()
        }
    var previewIndex: Int = 0
        set(value) {
            field = value
            invalidate()
        }
    var previewRow: Map<String, String> = emptyMap()
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Each assignment notifies the listener, even when the id is unchanged. An id that matches no
     * element makes selectedElement null.
     */
    var selectedElementId: String? = null
        set(value) {
            field = value
            // Listener errors are ignored.
            runCatching { listener?.onSelectionChanged(selectedElement) }
            invalidate()
        }

    /**
     * Screen-space rectangle of the label plus its gap, rewritten on each onDraw. Touch conversion
     * and every handle rectangle are derived from it.
     */
    private val labelRect = RectF()
    private val handleSizePx = 14f * resources.displayMetrics.density
    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture until ACTION_UP or ACTION_CANCEL resets
     * it.
     */
    private var activeMode: TouchMode = TouchMode.NONE
    /**
     * Last touch position in label dots, already clamped, so each ACTION_MOVE applies only the
     * change since the previous event.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f

    private val paperPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#D2C8B6")
        style = Paint.Style.STROKE
        strokeWidth = 2f * resources.displayMetrics.density
    }

    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#2F6B5F")
        style = Paint.Style.STROKE
        strokeWidth = 2f * resources.displayMetrics.density
    }

    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#2F6B5F")
        style = Paint.Style.FILL
    }

    private val gapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#EEE8DA")
        style = Paint.Style.FILL
    }

    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#E5DED0")
        style = Paint.Style.STROKE
        strokeWidth = 1f * resources.displayMetrics.density
    }

    /**
     * Looked up by id on every access rather than cached, so it follows removals and template
     * swaps.
     */
    val selectedElement: LabelElement?
        get() = template.elements.firstOrNull { it.id == selectedElementId }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val labelHeight = LabelComposer.labelHeightDots(template).toFloat()
        val gapHeight = LabelComposer.gapHeightDots(template).toFloat()
        // The gap below the label counts toward the fitted height so the paper covers both. A
        // negative gap counts as zero.
        val totalHeight = labelHeight + max(0f, gapHeight)
        val availableRect = RectF(
            paddingLeft + 12f,
            paddingTop + 12f,
            width - paddingRight - 12f,
            height - paddingBottom - 12f
        )
        // Fit by the tighter axis, with the height floored at 32 dots so it is never divided by
        // zero. Example: 768×400 px available and 240+24 dots tall gives min(2.0, 1.515) = 1.515,
        // so the label renders about 582×400 px, centred.
        val scale = min(
            availableRect.width() / LABEL_WIDTH_DOTS,
            availableRect.height() / totalHeight.coerceAtLeast(32f)
        )
        val renderWidth = LABEL_WIDTH_DOTS * scale
        val renderHeight = totalHeight * scale
        val left = availableRect.centerX() - renderWidth / 2f
        val top = availableRect.centerY() - renderHeight / 2f
        labelRect.set(left, top, left + renderWidth, top + renderHeight)

        canvas.drawRoundRect(labelRect, 24f, 24f, paperPaint)
        // The gap strip is painted over the lower part of the paper, below labelHeight * scale.
        if (gapHeight > 0f) {
            canvas.drawRect(
                labelRect.left,
                labelRect.top + labelHeight * scale,
                labelRect.right,
                labelRect.bottom,
                gapPaint
            )
        }
        drawGrid(canvas, labelHeight, scale)

        // The canvas is moved and scaled so LabelComposer draws in dots. save/restore returns the
        // border and the selection drawing to screen pixels.
        canvas.save()
        canvas.translate(labelRect.left, labelRect.top)
        canvas.scale(scale, scale)
        LabelComposer.drawTemplate(canvas, template, previewRow, previewIndex)
        canvas.restore()

        // The border is drawn after the content so it sits on top of it.
        canvas.drawRoundRect(labelRect, 24f, 24f, borderPaint)
        drawSelection(canvas, scale)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Screen pixels become label dots, clamped so a drag past an edge stops there. The
        // vertical range excludes the gap.
        val localX = ((event.x - labelRect.left) / currentScale())
            .coerceIn(0f, LABEL_WIDTH_DOTS)
        val localY = ((event.y - labelRect.top) / currentScale())
            .coerceIn(0f, LabelComposer.labelHeightDots(template).toFloat())

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                lastTouchX = localX
                lastTouchY = localY
                val current = selectedElement
                val hit = hitElement(localX, localY)
                // Handles of the current selection are checked before any element hit, so a handle
                // that overhangs or overlaps another element still wins. For lines the resize
                // square lies inside the end-point square, so a line never enters RESIZE through
                // it.
                activeMode = when {
                    current is ShapeLabelElement && current.shapeKind == ShapeKind.LINE &&
                        lineStartHandleRect(current).contains(event.x, event.y) -> TouchMode.LINE_START
                    current is ShapeLabelElement && current.shapeKind == ShapeKind.LINE &&
                        lineEndHandleRect(current).contains(event.x, event.y) -> TouchMode.LINE_END
                    current != null && resizeHandleRect(current).contains(event.x, event.y) -> TouchMode.RESIZE
                    // Touching an element selects it through the setter, which notifies the
                    // listener, and starts a drag.
                    hit != null -> {
                        selectedElementId = hit.id
                        TouchMode.MOVE
                    }
                    else -> {
                        selectedElementId = null
                        TouchMode.NONE
                    }
                }
                // Reached only when the touch hit neither a handle nor an element, and the
                // selection has just been cleared.
                if (activeMode == TouchMode.NONE && hit == null) {
                    runCatching { listener?.onCanvasTapped() }
                }
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                // With no selection the move is ignored, which covers every gesture that started
                // in NONE mode.
                val current = selectedElement ?: return true
                val deltaX = localX - lastTouchX
                val deltaY = localY - lastTouchY
                when (activeMode) {
                    TouchMode.MOVE -> {
                        if (current is ShapeLabelElement && current.shapeKind == ShapeKind.LINE) {
                            moveLine(current, deltaX, deltaY)
                        } else {
                            // Boxes stay wholly inside the label. Example: width 100, x 300,
                            // deltaX 10 gives 310, coerced to at most 384 − 100 = 284.
                            current.x = clampPosition(current.x + deltaX, LABEL_WIDTH_DOTS, current.width)
                            current.y = clampPosition(
                                current.y + deltaY,
                                LabelComposer.labelHeightDots(template).toFloat(),
                                current.height
                            )
                        }
                    }
                    TouchMode.RESIZE -> {
                        // Resizing keeps the top-left corner fixed and grows into the space that
                        // is left. Example: x 300, width 60, deltaX 50 gives 110, coerced into
                        // [32, 84], so 84.
                        current.width = clampSize(current.width + deltaX, LABEL_WIDTH_DOTS - current.x)
                        current.height = clampSize(
                            current.height + deltaY,
                            LabelComposer.labelHeightDots(template).toFloat() - current.y
                        )
                    }
                    // The safe cast guards against a selection change during the gesture, and so
                    // does the one for LINE_END.
                    TouchMode.LINE_START -> {
                        val line = current as? ShapeLabelElement ?: return true
                        resizeLineStart(line, deltaX, deltaY)
                    }
                    TouchMode.LINE_END -> {
                        val line = current as? ShapeLabelElement ?: return true
                        resizeLineEnd(line, deltaX, deltaY)
                    }
                    TouchMode.NONE -> Unit
                }
                lastTouchX = localX
                lastTouchY = localY
                // Sent on every move event while an element is selected, even when clamping left
                // it unchanged.
                runCatching { listener?.onTemplateChanged(template) }
                invalidate()
                return true
            }

            // Releasing the touch lets the parent intercept again, for example to scroll.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                activeMode = TouchMode.NONE
                parent?.requestDisallowInterceptTouchEvent(false)
                return true
            }
        }
        return true
    }

    /**
     * The new element is appended last, so hitElement finds it first. It is not clamped here;
     * notifyTemplateChanged does that.
     */
    fun addElement(element: LabelElement) {
        template.elements += element
        selectedElementId = element.id
        runCatching { listener?.onTemplateChanged(template) }
        invalidate()
    }

    fun duplicateSelectedElement() {
        val source = selectedElement ?: return
        val copy = source.deepCopy()
        // The copy is offset by 12 dots in each direction without clamping.
        copy.x += 12f
        copy.y += 12f
        template.elements += copy
        selectedElementId = copy.id
        runCatching { listener?.onTemplateChanged(template) }
        invalidate()
    }

    fun removeSelectedElement() {
        val currentId = selectedElementId ?: return
        // Removes every element with the selected id, not only the first match.
        template.elements.removeAll { it.id == currentId }
        selectedElementId = null
        runCatching { listener?.onTemplateChanged(template) }
        invalidate()
    }

    /**
     * For callers that edited elements directly: it re-clamps everything, then notifies and
     * redraws.
     */
    fun notifyTemplateChanged() {
        constrainElements()
        runCatching { listener?.onTemplateChanged(template) }
        invalidate()
    }

    /**
     * Equals the scale used in the last onDraw, because renderWidth was LABEL_WIDTH_DOTS * scale.
     */
    private fun currentScale(): Float = labelRect.width() / LABEL_WIDTH_DOTS

    /**
     * The list is searched from the end, so later elements take priority. Box bounds are
     * inclusive, and lines use a distance test instead.
     */
    private fun hitElement(x: Float, y: Float): LabelElement? {
        return template.elements.asReversed().firstOrNull { element ->
            if (element is ShapeLabelElement && element.shapeKind == ShapeKind.LINE) {
                isPointNearLine(element, x, y)
            } else {
                x in element.x..(element.x + element.width) &&
                    y in element.y..(element.y + element.height)
            }
        }
    }

    /**
     * Uses the scale passed in, while the handle rectangles use currentScale. The two agree
     * because labelRect was set earlier in the same draw.
     */
    private fun drawSelection(canvas: Canvas, scale: Float) {
        val element = selectedElement ?: return
        if (element is ShapeLabelElement && element.shapeKind == ShapeKind.LINE) {
            val startX = labelRect.left + element.x * scale
            val startY = labelRect.top + element.y * scale
            val endX = labelRect.left + (element.x + element.width) * scale
            val endY = labelRect.top + (element.y + element.height) * scale
            canvas.drawLine(startX, startY, endX, endY, selectedPaint)
            canvas.drawOval(lineStartHandleRect(element), handlePaint)
            canvas.drawOval(lineEndHandleRect(element), handlePaint)
            return
        }
        val selectionRect = RectF(
            labelRect.left + element.x * scale,
            labelRect.top + element.y * scale,
            labelRect.left + (element.x + element.width) * scale,
            labelRect.top + (element.y + element.height) * scale
        )
        canvas.drawRect(selectionRect, selectedPaint)
        canvas.drawRect(resizeHandleRect(element), handlePaint)
    }

    /**
     * A square that sits mostly inside the bottom-right corner and overhangs outward by 40%.
     * Example: density 2 gives a 28 px handle spanning from corner − 28 to corner + 11.2.
     */
    private fun resizeHandleRect(element: LabelElement): RectF {
        val scale = currentScale()
        val right = labelRect.left + (element.x + element.width) * scale
        val bottom = labelRect.top + (element.y + element.height) * scale
        val handleOverhang = handleSizePx * 0.4f
        return RectF(
            right - handleSizePx,
            bottom - handleSizePx,
            right + handleOverhang,
            bottom + handleOverhang
        )
    }

    /**
     * A square of twice handleSizePx centred on the start point, drawn as a circle. The end handle
     * below is built the same way.
     */
    private fun lineStartHandleRect(element: ShapeLabelElement): RectF {
        val scale = currentScale()
        val left = labelRect.left + element.x * scale
        val top = labelRect.top + element.y * scale
        return RectF(
            left - handleSizePx,
            top - handleSizePx,
            left + handleSizePx,
            top + handleSizePx
        )
    }

    private fun lineEndHandleRect(element: ShapeLabelElement): RectF {
        val scale = currentScale()
        val right = labelRect.left + (element.x + element.width) * scale
        val bottom = labelRect.top + (element.y + element.height) * scale
        return RectF(
            right - handleSizePx,
            bottom - handleSizePx,
            right + handleSizePx,
            bottom + handleSizePx
        )
    }

    /**
     * Size is clamped before position, so the position limit uses the final size. Example: maxY
     * 240, height 300, y 10 gives height 240, then y is clamped into [0, 0], so 0.
     */
    private fun constrainElements() {
        val maxX = LABEL_WIDTH_DOTS
        val maxY = LabelComposer.labelHeightDots(template).toFloat()
        template.elements.forEach { element ->
            if (element is ShapeLabelElement && element.shapeKind == ShapeKind.LINE) {
                constrainLine(element, maxX, maxY)
            } else {
                element.width = clampSize(element.width, maxX)
                element.height = clampSize(element.height, maxY)
                element.x = clampPosition(element.x, maxX, element.width)
                element.y = clampPosition(element.y, maxY, element.height)
            }
        }
    }

    /**
     * Moves both end points by the same amount. The delta is limited so that neither end leaves
     * the label, so the line keeps its length and angle. Example: start x 350, end 250, deltaX 50:
     * maxDeltaX = 384 − 350 = 34, so x becomes 384.
     */
    private fun moveLine(line: ShapeLabelElement, deltaX: Float, deltaY: Float) {
        val maxX = LABEL_WIDTH_DOTS
        val maxY = LabelComposer.labelHeightDots(template).toFloat()
        val originalX = line.x
        val originalY = line.y
        val endX = line.x + line.width
        val endY = line.y + line.height
        val minDeltaX = -min(originalX, endX)
        val maxDeltaX = maxX - max(originalX, endX)
        val minDeltaY = -min(originalY, endY)
        val maxDeltaY = maxY - max(originalY, endY)
        val movedDeltaX = deltaX.coerceIn(minDeltaX, maxDeltaX)
        val movedDeltaY = deltaY.coerceIn(minDeltaY, maxDeltaY)
        line.x = originalX + movedDeltaX
        line.y = originalY + movedDeltaY
    }

    /**
     * The start point moves and the end point is held by recomputing the offset, which turns
     * negative once the start passes the end.
     */
    private fun resizeLineStart(line: ShapeLabelElement, deltaX: Float, deltaY: Float) {
        val maxX = LABEL_WIDTH_DOTS
        val maxY = LabelComposer.labelHeightDots(template).toFloat()
        val nextStartX = (line.x + deltaX).coerceIn(0f, maxX)
        val nextStartY = (line.y + deltaY).coerceIn(0f, maxY)
        val endX = line.x + line.width
        val endY = line.y + line.height
        line.x = nextStartX
        line.y = nextStartY
        line.width = endX - nextStartX
        line.height = endY - nextStartY
    }

    /**
     * Only the offset changes, so the start point stays fixed while the end follows the touch
     * within the label.
     */
    private fun resizeLineEnd(line: ShapeLabelElement, deltaX: Float, deltaY: Float) {
        val maxX = LABEL_WIDTH_DOTS
        val maxY = LabelComposer.labelHeightDots(template).toFloat()
        val nextEndX = (line.x + line.width + deltaX).coerceIn(0f, maxX)
        val nextEndY = (line.y + line.height + deltaY).coerceIn(0f, maxY)
        line.width = nextEndX - line.x
        line.height = nextEndY - line.y
    }

    /**
     * Each end point is clamped on its own, which can change the angle. An offset under 1 dot
     * snaps to 0. Example: start (10, 50) and end (200, 50.6) give height 0.6, which becomes 0, a
     * level line.
     */
    private fun constrainLine(line: ShapeLabelElement, maxX: Float, maxY: Float) {
        val startX = line.x.coerceIn(0f, maxX)
        val startY = line.y.coerceIn(0f, maxY)
        val endX = (line.x + line.width).coerceIn(0f, maxX)
        val endY = (line.y + line.height).coerceIn(0f, maxY)
        line.x = startX
        line.y = startY
        line.width = (endX - startX).let { value -> if (abs(value) < 1f) 0f else value }
        line.height = (endY - startY).let { value -> if (abs(value) < 1f) 0f else value }
    }

    /**
     * All values are in label dots, so the tolerances are dots, not screen pixels.
     */
    private fun isPointNearLine(line: ShapeLabelElement, x: Float, y: Float): Boolean {
        val startX = line.x
        val startY = line.y
        val endX = line.x + line.width
        val endY = line.y + line.height
        val deltaX = endX - startX
        val deltaY = endY - startY
        val lengthSquared = deltaX * deltaX + deltaY * deltaY
        // Degenerate lines are hit-tested as a point.
        if (lengthSquared <= 1f) {
            return hypot((x - startX).toDouble(), (y - startY).toDouble()) <= 16.0
        }
        // Projects the point onto the line and clamps the projection to the segment, so points
        // past an end are measured to that end. Example: line (0,0)–(100,0) and point (50,10) give
        // t 0.5 and distance 10, a hit. Point (120,0) gives t 1.2, clamped to 1, and distance 20,
        // a miss.
        val t = (((x - startX) * deltaX) + ((y - startY) * deltaY)) / lengthSquared
        val clampedT = t.coerceIn(0f, 1f)
        val projectedX = startX + clampedT * deltaX
        val projectedY = startY + clampedT * deltaY
        return hypot((x - projectedX).toDouble(), (y - projectedY).toDouble()) <= 14.0
    }

    /**
     * Keeps the element inside [0, maxLimit − size]. An element larger than the limit is pinned at
     * 0.
     */
    private fun clampPosition(value: Float, maxLimit: Float, size: Float): Float {
        return value.coerceIn(0f, max(0f, maxLimit - size))
    }

    /**
     * The upper bound is never below 32, so the 32-dot minimum wins when less space is left.
     */
    private fun clampSize(value: Float, maxLimit: Float): Float {
        return value.coerceIn(32f, max(32f, maxLimit))
    }

    /**
     * Grid lines every 40 dots from the top-left corner, covering only the label height, not the
     * gap.
     */
    private fun drawGrid(canvas: Canvas, labelHeightDots: Float, scale: Float) {
        val spacingDots = 40f
        val spacingPx = spacingDots * scale
        // A view too small for any label gives a zero scale, and a zero step would never end.
        if (spacingPx <= 0f) return
        var y = labelRect.top
        while (y <= labelRect.top + labelHeightDots * scale) {
            canvas.drawLine(labelRect.left, y, labelRect.right, y, gridPaint)
            y += spacingPx
        }
        var x = labelRect.left
        while (x <= labelRect.right) {
            canvas.drawLine(x, labelRect.top, x, labelRect.top + labelHeightDots * scale, gridPaint)
            x += spacingPx
        }
    }

    private enum class TouchMode {
        NONE,
        MOVE,
        RESIZE,
        LINE_START,
        LINE_END
    }
}
