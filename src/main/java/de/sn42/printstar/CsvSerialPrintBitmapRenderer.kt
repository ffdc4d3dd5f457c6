/*
 * Renders one CSV row as a label bitmap by filling the activity's current template with the row's
 * placeholders and the print index.
 */
package de.sn42.printstar

import android.graphics.Bitmap

internal class CsvSerialPrintBitmapRenderer(
    private val activity: MainActivity,
    private val row: CsvDataRow,
    private val printIndex: Int,
) {
    suspend fun render(): Bitmap {
        return LabelComposer.renderResolvedTemplate(
            activity.currentLabelTemplate,
            row.placeholders,
            printIndex,
        )
    }
}
