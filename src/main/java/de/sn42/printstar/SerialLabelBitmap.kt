/*
 * Renders one serial label from the activity's current template, a row's values and its index.
 */
package de.sn42.printstar

import android.graphics.Bitmap

class SerialLabelBitmap(
    private val activity: MainActivity,
    private val row: Map<String, String>,
    private val index: Int,
) {
    fun render(): Bitmap = LabelComposer.renderResolvedTemplate(activity.currentLabelTemplate, row, index)
}
