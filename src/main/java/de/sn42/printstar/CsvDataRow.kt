/*
 * One parsed CSV record with its row number, trimmed cells, placeholders and selection flag.
 */
package de.sn42.printstar

data class CsvDataRow(
    val rowNumber: Int,
    val values: List<String>,
    val placeholders: Map<String, String>,
    var selected: Boolean = true,
)
