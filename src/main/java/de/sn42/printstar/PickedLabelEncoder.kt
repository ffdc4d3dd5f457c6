/*
 * Turns one picked bitmap into the string form LabelComposer produces.
 */
package de.sn42.printstar

import android.graphics.Bitmap

class PickedLabelEncoder(private val bitmap: Bitmap) {
    fun encode(): String = LabelComposer.encodeBitmap(bitmap)
}
