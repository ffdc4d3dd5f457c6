/*
 * Drives the labels module of the main activity under Robolectric through its real views: adding,
 * selecting, dragging, duplicating and removing elements, editing each element type's controls,
 * the label size dialog, saving, deleting, the gallery, and printing with a CSV preview row. The
 * tests check both the element objects in currentLabelTemplate and the texts the views show, and
 * compare rendered dots for canvas and print output. Steps that finish later, such as answers to a
 * picker, are followed by runUntil or idle before anything is checked.
 */
package de.sn42.printstar

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LabelJobsTest {
    /**
     * JUnit makes a new test class instance per test method, so each test starts with its own
     * launched activity and label template.
     */
    private val activity = launchMain()
    private val b = activity.binding
    private val editor = b.labelEditorView
    /**
     * A getter rather than a stored list, so each read follows currentLabelTemplate even after the
     * template object has been replaced, as by New or by loading a saved label.
     */
    private val elements get() = activity.currentLabelTemplate.elements

    private fun solid(color: Int) = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /**
     * Waits until the list has grown past its old size, so the check does not depend on when the
     * imported image is added.
     */
    private fun addImage(name: String = "logo.png") {
        val count = elements.size
        b.addLabelImageButton.performClick()
        activity.answerPicker(name, png(solid(Color.DKGRAY)))
        runUntil { elements.size > count }
    }

    /**
     * File.list returns null while the labels folder does not exist and gives no fixed order,
     * hence orEmpty and sorted.
     */
    private fun labelFiles() = File(activity.filesDir, "labels").list().orEmpty().sorted()

    @Test
    fun elementsAreAddedSelectedMovedDuplicatedAndRemoved() {
        b.openLabelsModuleButton.performClick()
        listOf(b.addLabelTextButton, b.addLabelQrButton, b.addLabelRectangleButton, b.addLabelLineButton, b.addLabelCircleButton)
            .forEach { it.performClick() }
        addImage()
        assertEquals(
            listOf("text", "qr", "shape", "shape", "shape", "image"),
            elements.map { it.type },
        )
        assertEquals(listOf(ShapeKind.RECTANGLE, ShapeKind.LINE, ShapeKind.CIRCLE), elements.filterIsInstance<ShapeLabelElement>().map { it.shapeKind })
        // The title names the image, the last element added, so adding an element selects it.
        assertEquals("Bild", b.selectedElementTitleText.text.toString())
        assertEquals(View.VISIBLE, b.labelImageControlsGroup.visibility)

        editor.drawnAt(24, 400)
        // The default 50 x 40 mm label draws at scale 1 with its corner at (12, 39) in 408 x 400.
        editor.drawnAt(408, 400).drag(222f to 139f, 232f to 149f)
        val text = elements.first()
        assertSame(text, editor.selectedElement)
        // The drag moves 10 view pixels each way, which at scale 1 is 10 dots: 24 becomes 34. Its
        // start (222, 139) minus the corner (12, 39) is label point (210, 100), inside the text's
        // default box 24..224 by 24..104 but right of the QR's 144 and the shapes' 164 edges.
        assertEquals(listOf(34f, 34f), listOf(text.x, text.y))
        assertEquals("Text", b.selectedElementTitleText.text.toString())
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(b.labelTextControlsGroup.visibility, b.labelImageControlsGroup.visibility))

        b.duplicateElementButton.performClick()
        assertEquals(7, elements.size)
        // The duplicate is appended last, 12 dots further right and down than the dragged text at
        // 34.
        assertEquals(listOf(46f, 46f), listOf(elements.last().x, elements.last().y))
        b.removeElementButton.performClick()
        assertEquals(6, elements.size)
        // After removal no element is selected, so the hint shows and the title falls back to the
        // none string.
        assertEquals(View.VISIBLE, b.noSelectionHintText.visibility)
        assertEquals(activity.getString(R.string.label_selected_none), b.selectedElementTitleText.text.toString())
    }

    @Test
    fun eachPropertyControlChangesTheSelectedElementAndTheCanvas() {
        b.openLabelsModuleButton.performClick()
        b.addLabelTextButton.performClick()
        val before = LabelComposer.renderTemplate(activity.currentLabelTemplate)
        b.labelTextContentInput.setText("Preis 5 €")
        b.labelTextFontSpinner.setSelection(LabelRenderer.FontFamily.SANS_BOLD.ordinal)
        idle()
        // The size bar's progress is the font size minus 8, so progress 32 means 40 dots; the
        // brightness and rotation bars take their values directly.
        b.labelTextSizeSeekBar.progress = 40 - 8
        b.labelTextBrightnessSeekBar.progress = 60
        b.labelTextRotationSeekBar.progress = 90
        // Data class equality compares every constructor field, so this also proves position, size
        // and the other fields kept their defaults.
        assertEquals(TextLabelElement(id = elements[0].id, text = "Preis 5 €", fontSizeDots = 40, brightnessPercent = 60, rotation = 90f, fontFamily = LabelRenderer.FontFamily.SANS_BOLD), elements[0])
        assertEquals(listOf("Schriftgröße: 40 Punkte", "Deckkraft: 60 %", "Drehung: 90°"),
            listOf(b.labelTextSizeValueText, b.labelTextBrightnessValueText, b.labelTextRotationValueText).map { it.text.toString() })
        assertFalse(sameDots(before, LabelComposer.renderTemplate(activity.currentLabelTemplate)))

        b.addLabelQrButton.performClick()
        b.labelQrContentInput.setText("ABC")
        b.labelQrRotationSeekBar.progress = 45
        assertEquals(listOf("ABC", 45f), (elements[1] as QrLabelElement).let { listOf(it.content, it.rotation) })

        addImage()
        val image = elements[2] as ImageLabelElement
        assertEquals("logo.png", b.labelImageNameText.text.toString())
        // Density and zoom bars are offset by 50 and 100: progress 30 gives 80 % and progress 50
        // gives 150 %.
        b.labelImageDensitySeekBar.progress = 80 - 50
        b.labelImageDitherSwitch.isChecked = false
        b.labelImageZoomSeekBar.progress = 150 - 100
        b.labelImageRotationSeekBar.progress = 30
        assertEquals(listOf(80, false, 150, 30f), listOf(image.densityPercent, image.useDithering, image.zoomPercent, image.rotation))
        val oldData = image.imageData
        b.replaceLabelImageButton.performClick()
        activity.answerPicker("neu.png", png(solid(Color.BLACK)))
        runUntil { image.sourceName == "neu.png" }
        // Replacing updates imageData and sourceName on the same element object held in image.
        assertNotEquals(oldData, image.imageData)
        assertEquals("neu.png", b.labelImageNameText.text.toString())

        b.addLabelRectangleButton.performClick()
        b.labelShapeTypeSpinner.setSelection(ShapeKind.CIRCLE.ordinal)
        b.labelShapeStrokeStyleSpinner.setSelection(StrokePattern.DASHED.ordinal)
        idle()
        // The stroke width bar starts at 1 dot, so progress 11 sets 12.
        b.labelShapeStrokeWidthSeekBar.progress = 12 - 1
        b.labelShapeStrokeBrightnessSeekBar.progress = 80
        // While fill is off the fill brightness text shows the none string; once the switch is on
        // it reports the bar's percent, as checked at the end.
        assertEquals(activity.getString(R.string.label_shape_fill_none), b.labelShapeFillBrightnessValueText.text.toString())
        b.labelShapeFillSwitch.isChecked = true
        b.labelShapeFillBrightnessSeekBar.progress = 30
        b.labelShapeRotationSeekBar.progress = 15
        // The whole-object comparison also shows that switching the kind from rectangle to circle
        // keeps the element, its id and its default box.
        assertEquals(
            ShapeLabelElement(id = elements[3].id, rotation = 15f, shapeKind = ShapeKind.CIRCLE, strokeBrightnessPercent = 80,
                fillBrightnessPercent = 30, fillEnabled = true, strokeWidthDots = 12, strokePattern = StrokePattern.DASHED),
            elements[3],
        )
        assertEquals("Füll-Deckkraft: 30 %", b.labelShapeFillBrightnessValueText.text.toString())
    }

    @Test
    fun labelSizeDialogSetsWidthLengthAndGapWithinTheirRanges() {
        b.openLabelsModuleButton.performClick()
        b.openLabelSetupButton.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.label_setup_hint), dialog.findViewById<TextView>(R.id.labelSetupHintText).text.toString())
        dialog.findViewById<EditText>(R.id.labelWidthInput).setText("100")
        dialog.findViewById<EditText>(R.id.labelLengthInput).setText("")
        dialog.findViewById<EditText>(R.id.labelGapInput).setText("5")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val template = activity.currentLabelTemplate
        // Width 100 comes back as 80, the empty length leaves 40 as in the default 50 × 40 mm
        // label, and gap 5 is taken as typed.
        assertEquals(listOf(80, 40, 5), listOf(template.widthMm, template.lengthMm, template.gapMm))
        assertEquals("80 × 40 mm, Abstand 5 mm", b.labelSetupSummaryText.text.toString())
        // The editor view holds the very same template object as the activity.
        assertSame(template, editor.template)
    }

    @Test
    fun savedLabelWritesJsonAndPreviewNewStartsEmptyAndDeleteRemovesBoth() {
        b.openLabelsModuleButton.performClick()
        b.addLabelTextButton.performClick()
        b.labelNameInput.setText("Regal A")
        b.saveLabelButton.performClick()
        val id8 = activity.currentLabelTemplate.id.take(8)
        // Saving writes two files named from the label name in lower case with an underscore, plus
        // the first eight characters of the template id: the JSON and a PNG preview.
        assertEquals(listOf("regal_a_$id8.json", "regal_a_$id8.preview.png"), labelFiles())
        assertEquals("Etikett gespeichert: Regal A", latestToast())

        b.deleteLabelButton.performClick()
        // Delete removes both files of the current label.
        assertEquals(emptyList<String>(), labelFiles())
        assertEquals("Etikett gelöscht: Regal A", latestToast())

        b.addLabelQrButton.performClick()
        b.newLabelButton.performClick()
        assertEquals(activity.getString(R.string.label_new_created), latestToast())
        // After New the template is empty again, although a QR element had just been added.
        assertEquals(0, elements.size)
        assertEquals("Neues Etikett", b.labelNameInput.text.toString())
    }

    @Test
    fun galleryListsSavedLabelsWithPreviewAndTappingOneLoadsIt() {
        b.openLabelsModuleButton.performClick()
        b.labelsTabLayout.getTabAt(2)!!.select()
        assertEquals(View.VISIBLE, b.labelsGalleryTabView.visibility)
        // An empty gallery shows a single text child holding the empty message.
        assertEquals(activity.getString(R.string.label_gallery_empty), (b.labelGalleryContainer.getChildAt(0) as TextView).text.toString())
        b.labelsTabLayout.getTabAt(0)!!.select()
        b.addLabelTextButton.performClick()
        b.addLabelCircleButton.performClick()
        b.labelNameInput.setText("Regal A")
        b.saveLabelButton.performClick()
        b.newLabelButton.performClick()
        b.labelNameInput.setText("Regal B")
        b.saveLabelButton.performClick()

        b.labelsTabLayout.getTabAt(2)!!.select()
        val cells = (0 until b.labelGalleryContainer.childCount).map { b.labelGalleryContainer.getChildAt(it) as LinearLayout }
        // Regal B was saved after New, so only Regal A has two elements. Each cell has the preview
        // image at child 0, the name at 1 and the element count followed by more text at 2.
        val regalA = cells.single { (it.getChildAt(1) as TextView).text == "Regal A" }
        assertNotNull((regalA.getChildAt(0) as ImageView).drawable)
        assertTrue((regalA.getChildAt(2) as TextView).text.startsWith("2 Elemente · "))
        regalA.performClick()
        assertEquals("Etikett geladen: Regal A", latestToast())
        assertEquals(listOf("text", "shape"), editor.template.elements.map { it.type })
        assertEquals("Regal A", b.labelNameInput.text.toString())
        // Tapping a cell also switches to the editor tab.
        assertEquals(View.VISIBLE, b.labelsEditorTabView.visibility)
    }

    @Test
    fun currentLabelIsPrintedWithThePreviewRowResolved() {
        val printer = funnyPrinter()
        activity.connectTo(printer)
        b.openLabelsModuleButton.performClick()
        b.addLabelTextButton.performClick()
        // The backslash keeps Kotlin from interpolating, so the text holds the placeholder $Name
        // literally.
        b.labelTextContentInput.setText("Hallo \$Name")
        b.addLabelRectangleButton.performClick()
        val row = mapOf("Name" to "Fach \$#{7}")
        b.loadCsvButton.performClick()
        activity.answerPicker("namen.csv", "Name\nAnna\nFach \$#{7}\n".toByteArray())
        // The header line is not a row, so there are two data rows, Anna and the Fach value; the
        // spinner then picks the second, index 1.
        runUntil { activity.csvRows.size == 2 }
        b.csvPreviewRowSpinner.setSelection(1)
        idle()
        b.printCurrentLabelButton.performClick()
        runUntil { printer.jobs.isNotEmpty() }
        val template = activity.currentLabelTemplate
        // The print must match the template resolved with the second row at index 1 and differ
        // from Anna's row and from a row reading Fach 7, so the print does not treat the $#{7}
        // inside the CSV value like a plain 7.
        assertTrue(sameDots(printed(LabelComposer.renderResolvedTemplate(template, row, 1)), printer.jobs.single()))
        assertFalse(sameDots(printed(LabelComposer.renderResolvedTemplate(template, mapOf("Name" to "Anna"), 0)), printer.jobs.single()))
        assertFalse(sameDots(printed(LabelComposer.renderResolvedTemplate(template, mapOf("Name" to "Fach 7"), 1)), printer.jobs.single()))
    }
}
