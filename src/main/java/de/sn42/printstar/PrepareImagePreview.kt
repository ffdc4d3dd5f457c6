/*
 * Renders a bitmap as an image preview whose height comes from the configured image label length
 * in millimetres, at 8 dots per millimetre.
 */
package de.sn42.printstar

import android.graphics.Bitmap
import kotlin.math.roundToInt

internal class PrepareImagePreview(
    private val bitmap: Bitmap,
    private val activity: MainActivity,
) {
    fun run(): Bitmap {
        // For example, 30 mm gives 240 dots before alignRows adjusts it.
        val targetHeight = LabelRenderer.alignRows((activity.imageLabelLengthMm * 8.0f).roundToInt())
        return LabelRenderer.renderImagePreview(
            source = bitmap,
            targetHeightDots = targetHeight,
            imageOptions = activity.imageOptions,
        )
    }
}
