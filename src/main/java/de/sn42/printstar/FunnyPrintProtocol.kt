/*
 * Builds and reads fixed-size byte packets for a 384-dot-wide printer, and derives check values
 * from a hex MAC string. The data flow sets the order of calls. buildHandshake returns its random
 * bytes, computeCrcPair turns them and the MAC into CRC halves, and buildAppCheck packs the high
 * halves. Image rows are padded into 96-byte blocks and numbered by packetize, and
 * buildPrintStatus writes a 16-bit count at offset 2. Every multi-byte field is big-endian.
 */
package de.sn42.printstar

import java.util.Locale
import kotlin.random.Random

object FunnyPrintProtocol {
    const val WIDTH_DOTS = 384

    /**
     * 48 bytes per row, one bit per dot.
     */
    private const val ROW_BYTES = WIDTH_DOTS / 8
    /**
     * Each data packet carries exactly this many payload bytes, which is two 48-byte rows.
     */
    private const val PAYLOAD_BYTES = 96

    data class Handshake(
        val request: ByteArray,
        val randomBytes: ByteArray
    )

    data class CrcPair(
        val lowHex: String,
        val highHex: String
    )

    fun buildHardwareInfoRequest(): ByteArray = byteArrayOf(
        0x5A,
        0x01,
        0, 0,
        0, 0,
        0, 0,
        0, 0,
        0, 0
    )

    /**
     * Bytes 0 and 1 are fixed and bytes 2 to 11 are the random bytes. Those same bytes are
     * returned because computeCrcPair needs them. Passing a seeded Random makes the request
     * reproducible.
     */
    fun buildHandshake(random: Random = Random.Default): Handshake {
        val request = ByteArray(12)
        request[0] = 0x5A
        request[1] = 0x0A

        /**
         * The upper bound of nextInt is exclusive, so every byte is in 1..254 and is never 0x00 or
         * 0xFF.
         */
        val randomBytes = ByteArray(10) { random.nextInt(1, 255).toByte() }
        randomBytes.copyInto(request, destinationOffset = 2)
        return Handshake(request = request, randomBytes = randomBytes)
    }

    /**
     * macHex must be an even-length run of hex digits with no separators, or hexToBytes fails. For
     * random byte 0x3C and MAC "a1b2", the CRC input is the bytes 3C A1 B2. A CRC of 0x12AB
     * appends "AB" to lowHex and "12" to highHex, so 10 random bytes give two 20-character
     * strings.
     */
    fun computeCrcPair(macHex: String, randomBytes: ByteArray): CrcPair {
        val cleanedMac = macHex.uppercase(Locale.US)
        val lowHex = StringBuilder()
        val highHex = StringBuilder()

        for (randomByte in randomBytes) {
            val prefix = "%02X".format(Locale.US, randomByte.toInt() and 0xFF)
            val crc = crc16Xmodem(hexToBytes(prefix + cleanedMac))
            val crcHex = "%04X".format(Locale.US, crc)
            lowHex.append(crcHex.substring(2, 4))
            highHex.append(crcHex.substring(0, 2))
        }

        return CrcPair(
            lowHex = lowHex.toString(),
            highHex = highHex.toString()
        )
    }

    /**
     * highHex must decode to at most 10 bytes so it fits offsets 2 to 11. More bytes make copyInto
     * throw, and fewer leave trailing zeros.
     */
    fun buildAppCheck(highHex: String): ByteArray {
        val packet = ByteArray(12)
        packet[0] = 0x5A
        packet[1] = 0x0B
        hexToBytes(highHex).copyInto(packet, destinationOffset = 2)
        return packet
    }

    fun buildPrintStatus(totalPackets: Int, statusByte: Int, extraByte: Int): ByteArray {
        val packet = ByteArray(12)
        packet[0] = 0x5A
        packet[1] = 0x04
        // Only the low 16 bits of totalPackets are kept.
        writeUInt16Be(packet, 2, totalPackets)
        packet[4] = statusByte.toByte()
        packet[5] = extraByte.toByte()
        return packet
    }

    fun payloadFromRows(rows: ByteArray): ByteArray {
        val remainder = rows.size % PAYLOAD_BYTES
        // Aligned input, including an empty array, is returned as the same array and not as a
        // copy.
        if (remainder == 0) return rows
        return rows + ByteArray(PAYLOAD_BYTES - remainder)
    }

    /**
     * For example, 144 row bytes are padded with 48 zeros to 192, which gives packets with index 0
     * and index 1. Each 100-byte packet holds 0x55, then the index in bytes 1 and 2, then the
     * payload in bytes 3 to 98, and ends with a zero byte. Empty input gives an empty list.
     */
    fun packetize(rows: ByteArray): List<ByteArray> {
        val payload = payloadFromRows(rows)
        val packets = ArrayList<ByteArray>(payload.size / PAYLOAD_BYTES)
        var index = 0
        var offset = 0

        while (offset < payload.size) {
            val packet = ByteArray(100)
            packet[0] = 0x55
            // The index wraps after 65535 because only its low 16 bits are written.
            writeUInt16Be(packet, 1, index)
            payload.copyInto(packet, destinationOffset = 3, startIndex = offset, endIndex = offset + PAYLOAD_BYTES)
            packets.add(packet)
            index++
            offset += PAYLOAD_BYTES
        }

        return packets
    }

    /**
     * Only checks row alignment and returns the input array unchanged.
     */
    fun rowsFromBitmapData(bitmapData: ByteArray): ByteArray {
        require(bitmapData.size % ROW_BYTES == 0) {
            "Bitmap rows are not aligned to $ROW_BYTES bytes."
        }
        return bitmapData
    }

    /**
     * Reads two bytes as an unsigned value from 0 to 65535, the inverse of writeUInt16Be.
     */
    fun readUInt16Be(bytes: ByteArray, offset: Int): Int = ((bytes[offset].toInt() and 0xFF) shl 8) or
        (bytes[offset + 1].toInt() and 0xFF)

    private fun writeUInt16Be(target: ByteArray, offset: Int, value: Int) {
        target[offset] = ((value ushr 8) and 0xFF).toByte()
        target[offset + 1] = (value and 0xFF).toByte()
    }

    private fun hexToBytes(hex: String): ByteArray {
        require(hex.length % 2 == 0) { "Hex string length must be even." }
        return ByteArray(hex.length / 2) { index ->
            hex.substring(index * 2, index * 2 + 2).toInt(16).toByte()
        }
    }

    /**
     * CRC-16 with polynomial 0x1021 and initial value 0, taking bits most significant first, with
     * no final XOR.
     */
    private fun crc16Xmodem(data: ByteArray): Int {
        var crc = 0
        for (byteValue in data) {
            // Each byte enters the top 8 bits, then eight shift steps fold it in, and the mask
            // keeps crc within 16 bits.
            crc = crc xor ((byteValue.toInt() and 0xFF) shl 8)
            repeat(8) {
                crc = if ((crc and 0x8000) != 0) {
                    ((crc shl 1) xor 0x1021) and 0xFFFF
                } else {
                    (crc shl 1) and 0xFFFF
                }
            }
        }
        return crc and 0xFFFF
    }
}
