package de.sn42.printstar

import android.app.AlertDialog
import android.widget.CheckBox
import android.widget.TextView
import java.io.IOException
import java.io.InputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SeriesCsvJobsTest {
    /**
     * JUnit makes a new instance per test method, so each test starts with a freshly launched
     * activity.
     */
    private val activity = launchMain()
    private val b = activity.binding
    /**
     * A header row, a quoted field that holds the delimiter and a blank line: three data rows.
     */
    private val csv = "Name;Ort\nAnna;Berlin\n\"Ben; jr\";Bonn\n\nCara;Köln\n"

    private fun openSeriesTab() {
        b.openLabelsModuleButton.performClick()
        b.addLabelTextButton.performClick()
        // The backslash keeps Kotlin from reading $Name as a string template, so the text holds
        // the placeholder itself.
        b.labelTextContentInput.setText("Nr $# \$Name")
        b.labelsTabLayout.getTabAt(1)!!.select()
    }

    /**
     * The status is read before the click so the wait ends only once this load has changed it, by
     * success or failure.
     */
    private fun loadCsv(text: String, name: String = "kunden.csv", button: TextView = b.loadCsvButton) {
        val status = b.csvStatusText.text.toString()
        button.performClick()
        activity.answerPicker(name, text.toByteArray())
        runUntil { b.csvStatusText.text.toString() != status }
    }

    private fun rowBoxes() = (0 until b.csvRowsContainer.childCount).map { b.csvRowsContainer.getChildAt(it) as CheckBox }

    private fun label(row: Map<String, String>, index: Int) =
        printed(LabelComposer.renderResolvedTemplate(activity.currentLabelTemplate, row, index))

    @Test
    fun seriesPrintsNumberedCopiesOrOneLabelPerCsvRow() {
        val printer = funnyPrinter()
        activity.connectTo(printer)
        openSeriesTab()
        // An empty and a non-numeric count must both stop at the helper toast.
        for (count in listOf("", "drei")) {
            b.serialCountInput.setText(count)
            b.printSerialButton.performClick()
            assertEquals(activity.getString(R.string.label_series_count_helper), latestToast())
        }
        b.serialCountInput.setText("3")
        b.printSerialButton.performClick()
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Es werden 3 Etiketten gedruckt.", dialog.findViewById<TextView>(R.id.serialPrintStatusText).text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        runUntil { printer.jobs.size == 3 }
        (0..2).forEach { assertTrue(sameDots(label(emptyMap(), it), printer.jobs[it])) }
        runUntil { latestToast() == "3 Etiketten an den Drucker gesendet." }

        // The second run loads the CSV inside the dialog, which then prints one label per row
        // after the three copies, as jobs 3 to 5.
        b.printSerialButton.performClick()
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        loadCsv(csv, button = dialog.findViewById(R.id.loadCsvButton))
        assertTrue(dialog.findViewById<TextView>(R.id.serialPrintStatusText).text.startsWith("Es werden 3 Etiketten gedruckt.\n3 Zeilen"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        runUntil { printer.jobs.size == 6 }
        activity.csvRows.forEachIndexed { index, row -> assertTrue(sameDots(label(row.placeholders, index), printer.jobs[3 + index])) }
        runUntil { latestToast() == "3 CSV-Etiketten an den Drucker gesendet." }
    }

    @Test
    fun csvLoadsWithTheChosenOptionsAndAFailedLoadKeepsTheRows() {
        openSeriesTab()
        loadCsv(csv)
        assertEquals("3 Zeilen, 2 Spalten geladen", b.csvStatusText.text.toString())
        assertEquals("Platzhalter: \$Name, \$Ort", b.csvColumnsHintText.text.toString())
        assertEquals(listOf("Anna", "Ben; jr", "Cara"), activity.csvRows.map { it.placeholders["Name"] })

        // Spinner position 1 must split on commas here; without headers the columns take numbers
        // as names, and with quotes off the quote marks stay in the value.
        b.csvDelimiterSpinner.setSelection(1)
        b.csvHeadersSwitch.isChecked = false
        b.csvQuotesSwitch.isChecked = false
        loadCsv("\"Dora\",Ulm,7\n")
        assertEquals(listOf("\"Dora\"", "Ulm", "7"), activity.csvRows.single().values)
        assertEquals("Platzhalter: \$1, \$2, \$3", b.csvColumnsHintText.text.toString())

        // This picker answer gives a stream whose first read throws; the rows of the last good
        // load must survive.
        b.loadCsvButton.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        val uri = android.net.Uri.parse("content://de.sn42.printstar.test/kaputt.csv")
        shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) {
            object : InputStream() {
                override fun read(): Int = throw IOException("Lesefehler")
            }
        }
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(uri))
        runUntil { "CSV load failed: Lesefehler" in b.logText.text }
        assertEquals("CSV konnte nicht geladen werden.", latestToast())
        assertEquals(listOf("Dora"), activity.csvRows.map { it.placeholders["1"]?.trim('"') })
    }

    @Test
    fun csvRowsAreListedSelectableAndTheChosenRowIsPreviewed() {
        openSeriesTab()
        loadCsv(csv)
        // Numbering starts at 2 after the header and counts data rows, so Cara is Zeile 4 although
        // a blank line precedes her in the file.
        assertEquals(listOf("Zeile 2: Anna | Berlin", "Zeile 3: Ben; jr | Bonn", "Zeile 4: Cara | Köln"), rowBoxes().map { it.text.toString() })
        assertEquals("CSV-Zeilen: 3 von 3 ausgewählt", b.csvRowsTitleText.text.toString())
        rowBoxes()[1].isChecked = false
        assertEquals("CSV-Zeilen: 2 von 3 ausgewählt", b.csvRowsTitleText.text.toString())
        assertEquals(listOf(true, false, true), activity.csvRows.map { it.selected })
        b.selectAllCsvRowsButton.performClick()
        assertEquals(listOf(true, true, true), rowBoxes().map { it.isChecked })

        // idle lets the spinner's selection callback run before the preview is read.
        b.csvPreviewRowSpinner.setSelection(2)
        idle()
        assertEquals("Cara", b.labelEditorView.previewRow["Name"])
        assertEquals(2, b.labelEditorView.previewIndex)
        assertEquals(activity.csvRows[2], activity.currentPreviewCsvRow())
    }

    @Test
    fun selectedCsvRowsPrintOneLabelEach() {
        val printer = pd01Printer()
        activity.connectTo(printer)
        openSeriesTab()
        b.printSelectedCsvRowsButton.performClick()
        assertEquals(activity.getString(R.string.csv_no_rows_loaded), latestToast())
        loadCsv(csv)
        rowBoxes().forEach { it.isChecked = false }
        b.printSelectedCsvRowsButton.performClick()
        assertEquals(activity.getString(R.string.csv_no_rows_selected), latestToast())
        // settle gives any job time to reach the printer, so the zero count shows none was sent.
        settle(200)
        assertEquals(0, printer.jobs.size)

        // Rows 0 and 2 print as labels 0 and 1: the index counts printed labels, while the
        // placeholders come from the chosen rows.
        rowBoxes()[0].isChecked = true
        rowBoxes()[2].isChecked = true
        b.printSelectedCsvRowsButton.performClick()
        runUntil { printer.jobs.size == 2 }
        assertTrue(sameDots(label(activity.csvRows[0].placeholders, 0), printer.jobs[0]))
        assertTrue(sameDots(label(activity.csvRows[2].placeholders, 1), printer.jobs[1]))
        runUntil { latestToast() == "2 CSV-Etiketten an den Drucker gesendet." }
    }
}
