/*
 * Checks label rules under Robolectric without a printer: template JSON round trips and defaults,
 * saved file names, placeholder resolution, and how LabelEditorView fits, selects and drags
 * elements. The editor tests set a template, lay the view out at 408 x 400 and feed screen points
 * through drag.
 */
package de.sn42.printstar

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LabelRulesTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun everyElementKindSurvivesJsonAndMissingKeysTakeDefaults() {
        val template = LabelTemplate(name = "Alle", widthMm = 60, lengthMm = 30, gapMm = 3).apply {
            elements += TextLabelElement(x = 5f, rotation = 90f, text = "Hallo \$Name", fontSizeDots = 40, brightnessPercent = 60, fontFamily = LabelRenderer.FontFamily.SERIF)
            elements += QrLabelElement(width = 90f, content = "\$#{5:2}")
            elements += ImageLabelElement(imageData = "abc", sourceName = "foto.png", useDithering = false, densityPercent = 130, zoomPercent = 150, horizontalOffsetPercent = 10)
            elements += ShapeLabelElement(shapeKind = ShapeKind.CIRCLE, fillEnabled = true, strokeWidthDots = 3, strokePattern = StrokePattern.DASH_DOT)
        }
        val json = JSONObject(LabelRepository.serializeTemplate(template).toString())
        // Every element kind, with non-default values, must come back equal after serializing and
        // reparsing from a fresh JSONObject built from the text.
        assertEquals(template, LabelRepository.parseTemplate(json))

        val sparse = LabelRepository.parseTemplate(
            JSONObject("""{"widthMm":100,"lengthMm":5,"gapMm":-4,"elements":[{"type":"text"},{"type":"qr"},{"type":"image"},
               {"type":"shape","shapeKind":"STAR","strokePattern":"WAVY"},{"type":"sticker"}]}""")
        )
        // The sparse JSON expects width 100 to become 80, length 5 to become 15 and gap -4 to
        // become 0, and the unknown type sticker to be dropped, leaving four of five entries.
        assertEquals(listOf(80, 15, 0), listOf(sparse.widthMm, sparse.lengthMm, sparse.gapMm))
        assertEquals(4, sparse.elements.size)
        val (text, qr, image, shape) = sparse.elements
        assertEquals(TextLabelElement(id = text.id), text)
        assertEquals(QrLabelElement(id = qr.id), qr)
        assertEquals(ImageLabelElement(id = image.id), image)
        // Each bare element equals a default one with the same id, so the shape's unknown STAR and
        // WAVY fall back to the defaults.
        assertEquals(ShapeLabelElement(id = shape.id), shape)
    }

    @Test
    fun savedFileNamesAreSlugsOfNameAndId() {
        fun saved(name: String) = LabelRepository.saveTemplate(context, LabelTemplate(id = "3f2a9c1d-rest", name = name)).fileName
        assertEquals("mein_etikett_3f2a9c1d.json", saved("Mein Etikett!"))
        // The umlaut is dropped, so Äpfel gives pfel, and a name with no usable characters gives
        // etikett; the fixed id keeps the 3f2a9c1d suffix predictable.
        assertEquals("pfel_1_3f2a9c1d.json", saved("Äpfel 1"))
        assertEquals("etikett_3f2a9c1d.json", saved("!!!"))
        // Saving also writes a preview image beside the JSON under labels.
        assertTrue(File(context.filesDir, "labels/etikett_3f2a9c1d.preview.png").isFile)
    }

    @Test
    fun placeholdersResolveRowDateTimeAndNumbering() {
        val now = Date(1_700_000_000_000)
        val row = mapOf("Name" to "Anna", "1" to "A")
        val year = SimpleDateFormat("yyyy", Locale.getDefault()).format(now)
        val time = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(now)
        // Known row keys, including the numeric key 1, are replaced; the unknown $Unbekannt and a
        // lone trailing $ stay as written.
        assertEquals("Anna/A/\$Unbekannt/$", PlaceholderResolver.resolve("\$Name/$1/\$Unbekannt/$", row, 0, now))
        // The expected text comes from the same instant and the default locale, so the check holds
        // in any time zone.
        assertEquals("$year $time", PlaceholderResolver.resolve("\$Date{yyyy} \$Time", row, 0, now))
        // With index 2, $# gives 3 and $#{start:step} gives start plus index times step: 10 + 2*5
        // = 20 and 3 + 2*3 = 9.
        assertEquals("Nr 3 20 9", PlaceholderResolver.resolve("Nr $# \$#{10:5} \$#{3:3}", emptyMap(), 2, now))
    }

    // Drawn 408 x 400 with a 12 px margin, a 48 x 30 mm label without gap (384 x 240 dots) sits at
    // scale 1 with its top left corner at (12, 80): screen = dots + (12, 80).
    private fun tap(editor: LabelEditorView, x: Float, y: Float) = editor.drag(x + 12f to y + 80f)

    @Test
    fun editorKeepsElementsOnTheLabelAndLineHandlesMoveOnlyTheirEnd() {
        val editor = LabelEditorView(context)
        val template = LabelTemplate(widthMm = 48, lengthMm = 30, gapMm = 0)
        val box = TextLabelElement(x = 350f, y = -20f, width = 500f, height = 10f)
        val line = ShapeLabelElement(shapeKind = ShapeKind.LINE, x = 40f, y = 100f, width = 200f, height = 0f)
        template.elements += box
        template.elements += line
        editor.template = template
        // Setting the template fits the box to the 384 x 240 dot label: width 500 becomes 384,
        // height 10 becomes 32, and x 350 and y -20 both become 0.
        assertEquals(listOf(384f, 32f, 0f, 0f), listOf(box.width, box.height, box.x, box.y))

        editor.drawnAt(408, 400)
        // Dot (140, 104) lies 4 dots below the flat line from (40, 100) to (240, 100) and still
        // selects it.
        tap(editor, 140f, 104f)
        assertSame(line, editor.selectedElement)
        // Screen (252, 180) is dot (240, 100), the line's end; moving it by (60, 50) gives width
        // 260 and height 50 while the start stays at (40, 100).
        editor.drag(252f to 180f, 312f to 230f)
        assertEquals(listOf(40f, 100f, 260f, 50f), listOf(line.x, line.y, line.width, line.height))
        // The start handle goes from dot (40, 100) toward (488, 100) but stops at the label edge
        // 384; the end stays at (300, 150), so width is 300 - 384 = -84.
        editor.drag(52f to 180f, 500f to 180f)
        assertEquals(listOf(384f, 100f, -84f, 50f), listOf(line.x, line.y, line.width, line.height))
    }

    @Test
    fun touchSelectsTheTopmostElementAndEmptySpaceClearsTheSelection() {
        val editor = LabelEditorView(context)
        val template = LabelTemplate(widthMm = 48, lengthMm = 30, gapMm = 0)
        val lower = ShapeLabelElement(x = 20f, y = 20f, width = 200f, height = 150f)
        val upper = QrLabelElement(x = 100f, y = 60f, width = 100f, height = 100f)
        template.elements += lower
        template.elements += upper
        editor.template = template
        editor.drawnAt(408, 400)
        // Dot (150, 100) lies in both elements; the QR code, added later, must win.
        tap(editor, 150f, 100f)
        assertSame(upper, editor.selectedElement)
        tap(editor, 40f, 30f)
        assertSame(lower, editor.selectedElement)
        // Dot (350, 220) is outside both elements, so the selection is cleared.
        tap(editor, 350f, 220f)
        assertFalse(editor.selectedElementId != null)
    }
}
