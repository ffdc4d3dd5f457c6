/*
 * A text element: the string, its size in dots, brightness and font family on top of the shared
 * box, written to JSON with type "text".
 */
package de.sn42.printstar

import java.util.UUID

import org.json.JSONObject

data class TextLabelElement(
    override var id: String = UUID.randomUUID().toString(),
    override var x: Float = 24f,
    override var y: Float = 24f,
    override var width: Float = 200f,
    override var height: Float = 80f,
    override var rotation: Float = 0f,
    var text: String = "Text",
    var fontSizeDots: Int = 32,
    var brightnessPercent: Int = 100,
    var fontFamily: LabelRenderer.FontFamily = LabelRenderer.FontFamily.MONO
) : LabelElement() {
    override val type: String = "text"

    override fun deepCopy(): LabelElement = copy(id = UUID.randomUUID().toString())

    /**
     * fontFamily is saved by its enum name, so renaming a FontFamily constant changes what stored
     * labels contain.
     */
    override fun toJson(): JSONObject = baseJson()
        .put("text", text)
        .put("fontSizeDots", fontSizeDots)
        .put("brightnessPercent", brightnessPercent)
        .put("fontFamily", fontFamily.name)
}
