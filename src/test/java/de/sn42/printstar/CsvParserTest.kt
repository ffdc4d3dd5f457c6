/*
 * Checks CsvParser on small inline texts: how the delimiter and quotes split fields, how headers
 * are named, which rows are dropped, and how rows are numbered and turned into placeholders.
 */
package de.sn42.printstar

import org.junit.Assert.assertEquals
import org.junit.Test

class CsvParserTest {
    @Test
    fun delimitersQuotesAndDoubledQuotes() {
        val text = "Name|Ort\n\"Meier | Co\"|\"Sagte \"\"Hallo\"\"\"\n"
        val rows = CsvParser.parse(text, CsvImportOptions(delimiter = '|')).rows
        assertEquals(listOf("Meier | Co", "Sagte \"Hallo\""), rows.single().values)
        // With quotedFields off, quote characters stay as text and the | inside them splits the
        // field; the spaces around it are trimmed away.
        val unquoted = CsvParser.parse(text, CsvImportOptions(delimiter = '|', quotedFields = false)).rows
        assertEquals(listOf("\"Meier", "Co\"", "\"Sagte \"\"Hallo\"\"\""), unquoted.single().values)
        val tabs = CsvParser.parse("a\tb;c\r\n1\t2;3", CsvImportOptions(delimiter = '\t')).rows
        assertEquals(listOf("1", "2;3"), tabs.single().values)
        // A blank header cell falls back to its column number "1", while the data row keeps its
        // two trailing empty fields beyond the two headers.
        val emptyEdges = CsvParser.parse("\tOrt\n1\tBonn\t\t", CsvImportOptions(delimiter = '\t'))
        assertEquals(listOf("1", "Ort"), emptyEdges.headers)
        assertEquals(listOf("1", "Bonn", "", ""), emptyEdges.rows.single().values)
    }

    @Test
    fun headersFallBackToColumnNumbersBlankRowsDropAndShortRowsFillEmpty() {
        val withHeaders = CsvParser.parse("Name;;Preis\n\n Anna ;x\n;;\nBen;y;3\n", CsvImportOptions())
        assertEquals(listOf("Name", "2", "Preis"), withHeaders.headers)
        assertEquals(listOf(2, 3), withHeaders.rows.map { it.rowNumber })
        // Anna's row gets number keys for its own two values and header keys for all three
        // headers; the missing Preis comes out empty.
        assertEquals(mapOf("1" to "Anna", "2" to "x", "Name" to "Anna", "Preis" to ""), withHeaders.rows[0].placeholders)
        val withoutHeaders = CsvParser.parse("a;b\nc;d;e", CsvImportOptions(firstRowHeaders = false))
        assertEquals(listOf("1", "2", "3"), withoutHeaders.headers)
        assertEquals(listOf(1, 2), withoutHeaders.rows.map { it.rowNumber })
    }
}
