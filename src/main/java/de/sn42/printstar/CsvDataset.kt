/*
 * Parsed CSV result pairing the column headers with their data rows.
 */
package de.sn42.printstar

data class CsvDataset(
    val headers: List<String>,
    val rows: List<CsvDataRow>,
)
