package de.sn42.printstar

/**
 * Frames for PD-01 style printers. Every frame is 0x51 0x78, a command byte, 0x00, the payload
 * length as 16-bit little-endian, the payload, a CRC-8 of the payload and a closing 0xFF.
 */
object Pd01Protocol {
    private const val ROW_BYTES = 48
    /**
     * Header of six bytes plus the CRC and the closing byte.
     */
    private const val FRAME_OVERHEAD = 8

    private const val FEED = 0xA1
    private const val DRAW_ROW = 0xA2
    private const val STATUS = 0xA3
    private const val QUALITY = 0xA4
    private const val LATTICE = 0xA6
    private const val DEVICE_INFO = 0xA8
    private const val ENERGY = 0xAF
    private const val DRAWING_MODE = 0xBE

    private const val QUALITY_LEVEL = 0x33
    private const val ENERGY_LEVEL = 0x3000
    private const val FEED_DOTS = 80

    /**
     * Fixed payloads that open and close the lattice around the rows of a job.
     */
    private val LATTICE_START = bytesOf(0xAA, 0x55, 0x17, 0x38, 0x44, 0x5F, 0x5F, 0x5F, 0x44, 0x38, 0x2C)
    private val LATTICE_END = bytesOf(0xAA, 0x55, 0x17, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x17)

    /**
     * One frame found in a notification; raw holds the whole frame, header and CRC included.
     */
    data class Frame(
        val command: Int,
        val payload: ByteArray,
        val raw: ByteArray,
    )

    /**
     * Asks for the device info text and the current status; both answers arrive as notifications.
     */
    fun buildInitializationFrames(): List<ByteArray> = listOf(
        buildFrame(DEVICE_INFO, bytesOf(0x00)),
        buildFrame(STATUS, bytesOf(0x00)),
    )

    /**
     * A whole job: quality, energy and drawing mode, then one frame per 48-byte row inside the
     * lattice, a paper feed and a closing status request. 384 rows give 391 frames.
     */
    fun buildPrintFrames(rows: ByteArray, content: BlePrinterClient.PrintContent): List<ByteArray> {
        require(rows.size % ROW_BYTES == 0) { "Rows are not aligned to $ROW_BYTES bytes." }
        val drawingMode = if (content == BlePrinterClient.PrintContent.TEXT) 0x01 else 0x00

        return buildList {
            add(buildFrame(QUALITY, bytesOf(QUALITY_LEVEL)))
            add(buildFrame(ENERGY, uInt16Le(ENERGY_LEVEL)))
            add(buildFrame(DRAWING_MODE, bytesOf(drawingMode)))
            add(buildFrame(LATTICE, LATTICE_START))
            for (offset in rows.indices step ROW_BYTES) {
                add(buildFrame(DRAW_ROW, rows.copyOfRange(offset, offset + ROW_BYTES)))
            }
            add(buildFrame(LATTICE, LATTICE_END))
            add(buildFrame(FEED, uInt16Le(FEED_DOTS)))
            add(buildFrame(STATUS, bytesOf(0x00)))
        }
    }

    /**
     * Returns every well-formed frame in data, in order. Bytes outside a frame are skipped, and a
     * frame that is truncated or fails its CRC or closing byte is not returned.
     */
    fun parseNotificationFrames(data: ByteArray): List<Frame> {
        val frames = mutableListOf<Frame>()
        var index = 0
        while (index + FRAME_OVERHEAD <= data.size) {
            val isStart = data[index] == 0x51.toByte() && data[index + 1] == 0x78.toByte()
            val length = (data[index + 4].toInt() and 0xFF) or ((data[index + 5].toInt() and 0xFF) shl 8)
            val end = index + FRAME_OVERHEAD + length
            // A valid frame is taken whole; otherwise the search moves on by one byte.
            if (isStart && end <= data.size && data[end - 1] == 0xFF.toByte() &&
                data[end - 2] == crc8(data, index + 6, length)
            ) {
                frames += Frame(
                    command = data[index + 2].toInt() and 0xFF,
                    payload = data.copyOfRange(index + 6, index + 6 + length),
                    raw = data.copyOfRange(index, end),
                )
                index = end
            } else {
                index++
            }
        }
        return frames
    }

    private fun buildFrame(command: Int, payload: ByteArray): ByteArray =
        bytesOf(0x51, 0x78, command, 0x00) + uInt16Le(payload.size) + payload +
            byteArrayOf(crc8(payload, 0, payload.size), 0xFF.toByte())

    /**
     * CRC-8 with polynomial 0x07 and initial value 0, MSB first.
     */
    private fun crc8(data: ByteArray, offset: Int, length: Int): Byte {
        var crc = 0
        for (index in offset until offset + length) {
            crc = crc xor (data[index].toInt() and 0xFF)
            repeat(8) {
                crc = if ((crc and 0x80) != 0) ((crc shl 1) xor 0x07) and 0xFF else (crc shl 1) and 0xFF
            }
        }
        return crc.toByte()
    }

    private fun uInt16Le(value: Int): ByteArray = bytesOf(value and 0xFF, (value ushr 8) and 0xFF)

    private fun bytesOf(vararg values: Int): ByteArray = ByteArray(values.size) { values[it].toByte() }
}
