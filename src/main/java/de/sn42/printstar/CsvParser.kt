/*
 * Turns delimited text into a CsvDataset: parse normalizes and splits the text into lines,
 * parseLine splits each line into fields, and parse then derives headers and builds a CsvDataRow
 * per non-blank record. Each row maps both 1-based column numbers and header names to trimmed
 * cells.
 */
package de.sn42.printstar

object CsvParser {
    fun parse(content: String, options: CsvImportOptions): CsvDataset {
        // Mixed line endings become "\n", and leading and trailing blank lines are trimmed away.
        // The delimiter is kept even when it is whitespace, so empty edge cells keep their column.
        val normalized = content
            .replace("\r\n", "\n")
            .replace('\r', '\n')
            .trim { it.isWhitespace() && it != options.delimiter }

        if (normalized.isBlank()) {
            return CsvDataset(emptyList(), emptyList())
        }

        val lines = normalized.split('\n')

        if (lines.isEmpty()) {
            return CsvDataset(emptyList(), emptyList())
        }

        // Lines are split before fields are parsed, so a quoted field cannot span lines.
        val records = lines.map { parseLine(it, options.delimiter, options.quotedFields) }
        // Blank header cells take their 1-based column number, so " ;Name" gives 1 and Name;
        // without a header row, headers run from 1 to the widest record's field count.
        val headers = if (options.firstRowHeaders) {
            records.first().mapIndexed { index, value -> value.trim().ifBlank { (index + 1).toString() } }
        } else {
            (1..(records.maxOfOrNull { it.size } ?: 0))
                .map { it.toString() }
        }

        val dataRows = if (options.firstRowHeaders) records.drop(1) else records
        // All-blank records are dropped before numbering, so rowNumber counts kept rows, starting
        // at 2 after a header row.
        val rows = dataRows
            .filter { record -> record.any { it.isNotBlank() } }
            .mapIndexed { index, record ->
                val placeholders = linkedMapOf<String, String>()
                // Numeric keys go in first, and header keys added next overwrite any numeric key
                // with the same name.
                record.forEachIndexed { columnIndex, value ->
                    placeholders[(columnIndex + 1).toString()] = value.trim()
                }
                headers.forEachIndexed { columnIndex, header ->
                    val key = header.trim()
                    if (key.isNotEmpty()) {
                        // A short record maps missing columns to empty text, and with duplicate
                        // headers the later column wins.
                        placeholders[key] = record.getOrElse(columnIndex) { "" }.trim()
                    }
                }
                CsvDataRow(
                    rowNumber = index + if (options.firstRowHeaders) 2 else 1,
                    values = record.map { it.trim() },
                    placeholders = placeholders.toMap(),
                )
            }

        return CsvDataset(headers, rows)
    }

    /**
     * Quote characters are dropped and toggle quoting wherever they appear, so a"b;c"d gives the
     * single field ab;cd.
     */
    private fun parseLine(line: String, delimiter: Char, quotedFields: Boolean): List<String> {
        val fields = mutableListOf<String>()
        val current = StringBuilder()
        var inQuotes = false
        var index = 0

        while (index < line.length) {
            val character = line[index]
            when {
                // A doubled quote inside a quoted field stands for one literal quote.
                quotedFields && character == '"' && inQuotes && index + 1 < line.length && line[index + 1] == '"' -> {
                    current.append('"')
                    index += 1
                }
                quotedFields && character == '"' -> {
                    inQuotes = !inQuotes
                }
                character == delimiter && !inQuotes -> {
                    fields += current.toString()
                    current.setLength(0)
                }
                else -> {
                    current.append(character)
                }
            }
            index += 1
        }

        // The last field is always added, so "a;" gives a and an empty field.
        fields += current.toString()
        return fields
    }
}
