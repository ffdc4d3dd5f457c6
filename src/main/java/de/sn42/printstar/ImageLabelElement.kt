/*
 * Describes an image placed on a label. Position, size and rotation override LabelElement, and the
 * element adds the image as a string plus rendering settings given in percent. toJson extends
 * baseJson with each of these settings, and deepCopy duplicates the element under a new id.
 */
package de.sn42.printstar

import java.util.UUID

import org.json.JSONObject

data class ImageLabelElement(
    override var id: String = UUID.randomUUID().toString(),
    override var x: Float = 24f,
    override var y: Float = 24f,
    override var width: Float = 160f,
    override var height: Float = 120f,
    override var rotation: Float = 0f,
    var imageData: String = "",
    var sourceName: String = "Bild",
    var useDithering: Boolean = true,
    var densityPercent: Int = 100,
    var zoomPercent: Int = 100,
    var horizontalOffsetPercent: Int = 50,
    var verticalOffsetPercent: Int = 50
) : LabelElement() {
    override val type: String = "image"

    /**
     * The copy gets a fresh random UUID so its id differs from the original's, and all other
     * properties carry over unchanged.
     */
    override fun deepCopy(): LabelElement = copy(id = UUID.randomUUID().toString())

    override fun toJson(): JSONObject = baseJson()
        .put("imageData", imageData)
        .put("sourceName", sourceName)
        .put("useDithering", useDithering)
        .put("densityPercent", densityPercent)
        .put("zoomPercent", zoomPercent)
        .put("horizontalOffsetPercent", horizontalOffsetPercent)
        .put("verticalOffsetPercent", verticalOffsetPercent)
}
