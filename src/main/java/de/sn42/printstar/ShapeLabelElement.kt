/*
 * A rectangle, line or circle element with stroke width, stroke pattern and brightness, and fill
 * settings on top of the shared box. deepCopy and toJson add these shape fields to those of every
 * element, and the JSON type is "shape".
 */
package de.sn42.printstar

import java.util.UUID

import org.json.JSONObject

/**
 * For LINE, width and height run from the start point to the end point and may be negative.
 */
data class ShapeLabelElement(
    override var id: String = UUID.randomUUID().toString(),
    override var x: Float = 24f,
    override var y: Float = 24f,
    override var width: Float = 140f,
    override var height: Float = 90f,
    override var rotation: Float = 0f,
    var shapeKind: ShapeKind = ShapeKind.RECTANGLE,
    var strokeBrightnessPercent: Int = 100,
    var fillBrightnessPercent: Int = 70,
    var fillEnabled: Boolean = false,
    var strokeWidthDots: Int = 6,
    var strokePattern: StrokePattern = StrokePattern.SOLID
) : LabelElement() {
    override val type: String = "shape"

    /**
     * The copy keeps shapeKind, stroke and fill settings but gets a fresh random id, so both
     * elements stay apart.
     */
    override fun deepCopy(): LabelElement = copy(id = UUID.randomUUID().toString())

    /**
     * Both enums are stored by their constant names, so renaming a ShapeKind or StrokePattern
     * constant changes the saved JSON.
     */
    override fun toJson(): JSONObject = baseJson()
        .put("shapeKind", shapeKind.name)
        .put("strokeBrightnessPercent", strokeBrightnessPercent)
        .put("fillBrightnessPercent", fillBrightnessPercent)
        .put("fillEnabled", fillEnabled)
        .put("strokeWidthDots", strokeWidthDots)
        .put("strokePattern", strokePattern.name)
}
