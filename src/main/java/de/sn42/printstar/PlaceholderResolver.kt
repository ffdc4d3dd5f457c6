package de.sn42.printstar

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PlaceholderResolver {
    /**
     * Replaces `$Name` with the row value, `$Date{fmt}` / `$Time{fmt}` with the formatted time
     * and `$#{start:step}` with a running number for [index].
     */
    fun resolve(text: String, row: Map<String, String> = emptyMap(), index: Int = 0, now: Date = Date()): String {
        val out = StringBuilder(text.length + 16)
        var i = 0

        while (i < text.length) {
            if (text[i] != '$') {
                out.append(text[i])
                i += 1
                continue
            }

            if (i + 1 < text.length && text[i + 1] == '#') {
                val (format, braceLen) = readOptionalBraceArgument(text, i + 2)
                val (start, step) = parseIndexFormat(format)
                out.append((start + step * index).toString())
                i += 2 + braceLen
                continue
            }

            val name = readIdentifier(text, i + 1)
            if (name.isEmpty()) {
                out.append('$')
                i += 1
                continue
            }
            val consumed = 1 + name.length
            val (format, braceLen) = readOptionalBraceArgument(text, i + consumed)

            when (name) {
                "Date" -> {
                    var replacement = formatDate(now)
                    if (format != null) {
                        replacement = formatWithFallback(format, now, replacement)
                    }
                    out.append(replacement)
                    i += consumed + braceLen
                }
                "Time" -> {
                    var replacement = formatTime(now)
                    if (format != null) {
                        replacement = formatWithFallback(format, now, replacement)
                    }
                    out.append(replacement)
                    i += consumed + braceLen
                }
                else -> {
                    val replacement = row[name] ?: ("$" + name)
                    out.append(replacement)
                    i += consumed
                }
            }
        }

        return out.toString()
    }

    private fun formatWithFallback(format: String, now: Date, fallback: String): String =
        runCatching { SimpleDateFormat(format, Locale.getDefault()).format(now) }
            .getOrElse { fallback }

    private fun readOptionalBraceArgument(text: String, start: Int): Pair<String?, Int> {
        if (start >= text.length || text[start] != '{') return null to 0
        val end = text.indexOf('}', startIndex = start + 1)
        if (end <= start) return null to 0
        val arg = text.substring(start + 1, end)
        val consumed = (end - start) + 1
        return arg to consumed
    }

    private fun parseIndexFormat(format: String?): Pair<Int, Int> {
        if (format.isNullOrBlank()) return 1 to 1
        val parts = format.split(':', limit = 2)
        val start = parts.getOrNull(0)?.toIntOrNull() ?: 1
        val step = parts.getOrNull(1)?.toIntOrNull() ?: 1
        return start to step
    }

    private fun readIdentifier(text: String, start: Int): String {
        var index = start
        while (index < text.length && (text[index].isLetterOrDigit() || text[index] == '_')) {
            index += 1
        }
        return text.substring(start, index)
    }

    private fun formatDate(now: Date): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now)

    private fun formatTime(now: Date): String =
        SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(now)
}
