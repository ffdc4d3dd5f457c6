/*
 * Parsing settings that default to semicolon delimiters, a header row and quote handling.
 */
package de.sn42.printstar

data class CsvImportOptions(
    val delimiter: Char = ';',
    val firstRowHeaders: Boolean = true,
    val quotedFields: Boolean = true,
)
