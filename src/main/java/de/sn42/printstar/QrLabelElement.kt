/*
 * A label element holding the text to encode as a QR code beside its box and rotation, saved to
 * JSON with type "qr".
 */
package de.sn42.printstar

import java.util.UUID

import org.json.JSONObject

data class QrLabelElement(
    override var id: String = UUID.randomUUID().toString(),
    override var x: Float = 24f,
    override var y: Float = 24f,
    override var width: Float = 120f,
    override var height: Float = 120f,
    override var rotation: Float = 0f,
    var content: String = "https://labels.example"
) : LabelElement() {
    override val type: String = "qr"

    /**
     * Keeps every setting, content included, but draws a new random id so the copy does not share
     * the original's.
     */
    override fun deepCopy(): LabelElement = copy(id = UUID.randomUUID().toString())

    override fun toJson(): JSONObject = baseJson()
        .put("content", content)
}
