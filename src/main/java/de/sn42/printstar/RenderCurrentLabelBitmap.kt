/*
 * Renders the current label template with placeholders filled from the selected CSV preview row,
 * or with none when no row is selected.
 */
package de.sn42.printstar

import android.graphics.Bitmap

internal class RenderCurrentLabelBitmap(
    private val activity: MainActivity,
) {
    fun run(): Bitmap {
        return LabelComposer.renderResolvedTemplate(
            template = activity.currentLabelTemplate,
            row = activity.currentPreviewCsvRow()?.placeholders.orEmpty(),
            index = activity.currentPreviewCsvRowIndex(),
        )
    }
}
