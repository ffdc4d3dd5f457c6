package de.sn42.printstar

import org.json.JSONObject

/**
 * One element of a label template. Positions and sizes are in printer dots (384 across) and
 * rotation in degrees around the element centre; LabelComposer draws every subclass.
 */
sealed class LabelElement {
    abstract var id: String
    abstract var x: Float
    abstract var y: Float
    abstract var width: Float
    abstract var height: Float
    abstract var rotation: Float
    abstract val type: String

    abstract fun deepCopy(): LabelElement

    abstract fun toJson(): JSONObject

    /**
     * The keys every element writes; floats are stored as doubles.
     */
    protected fun baseJson(): JSONObject = JSONObject()
        .put("type", type)
        .put("id", id)
        .put("x", x.toDouble())
        .put("y", y.toDouble())
        .put("width", width.toDouble())
        .put("height", height.toDouble())
        .put("rotation", rotation.toDouble())
}

enum class ShapeKind {
    RECTANGLE,
    LINE,
    CIRCLE
}

enum class StrokePattern {
    SOLID,
    DOTTED,
    DASHED,
    DASH_DOT
}
