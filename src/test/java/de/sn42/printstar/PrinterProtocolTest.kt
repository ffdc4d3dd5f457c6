/*
 * Tests BlePrinterClient's protocols against StandInPrinter without the activity: handshake,
 * resend and end-count checks for the FUNNY_PRINT profile, PD-01 frame building and parsing, and
 * profile detection. printPattern enables the adapter, places the printer, scans, connects to the
 * matching target and prints the test pattern, returning any thrown error so tests can check both
 * failures and what the printer received.
 */
package de.sn42.printstar

import android.bluetooth.BluetoothManager
import de.sn42.printstar.standin.StandInPrinter
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrinterProtocolTest {
    private val log = mutableListOf<String>()
    private var targets = emptyList<BlePrinterClient.ScanTarget>()
    /**
     * Lazy, so the client is built inside the running test with this listener, which keeps scan
     * results and log lines.
     */
    private val client by lazy {
        BlePrinterClient(
            RuntimeEnvironment.getApplication(),
            object : BlePrinterClient.Listener {
                override fun onScanResults(results: List<BlePrinterClient.ScanTarget>) {
                    targets = results
                }

                override fun onConnected(target: BlePrinterClient.ScanTarget) = Unit
                override fun onDisconnected() = Unit
                override fun onLog(message: String) {
                    log += message
                }
            },
        )
    }

    /**
     * Places the printer in range, scans, connects to it and prints the test pattern.
     */
    private fun printPattern(printer: StandInPrinter): Throwable? {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        printer.placeInRange(app)
        client.startScan()
        return runBlocking {
            runCatching {
                // single requires exactly one scanned target with the printer's address.
                client.connect(targets.single { it.address == printer.address })
                client.printTestPattern()
            }.exceptionOrNull()
        }
    }

    private fun legacyPrinter() = StandInPrinter(PrinterProfile.FUNNY_PRINT, "FunnyPrint-A1", "C0:FF:EE:00:11:22")

    private fun assertPatternArrived(printer: StandInPrinter) {
        // The printer must report no errors and hold exactly one job equal to the test pattern as
        // renderImagePreview shows it.
        val expected = LabelRenderer.renderImagePreview(LabelRenderer.renderTestPattern())
        assertEquals(emptyList<String>(), printer.errors)
        assertEquals(1, printer.jobs.size)
        assertTrue(expected.sameAs(printer.jobs[0]))
    }

    @Test
    fun handshakeCrcMismatchAbortsBeforePackets() {
        val printer = legacyPrinter().apply { corruptHandshake = true }
        val error = printPattern(printer)
        assertTrue(error?.message.orEmpty().startsWith("Handshake low CRC mismatch"))
        // No write may start with 0x55, the byte the test treats as a data packet.
        assertTrue(printer.writes.none { it[0] == 0x55.toByte() })
    }

    @Test
    fun resendRequestRewindsAndJobCompletes() {
        val printer = legacyPrinter().apply { askResendOnce = true }
        // The printer asks once for a resend; the client must rewind, log it and still finish with
        // no error.
        assertNull(printPattern(printer))
        assertTrue(log.any { it.startsWith("0x05 resend request") })
        assertPatternArrived(printer)
    }

    @Test
    fun endCountMismatchAbortsBeforeFinalAck() {
        val printer = legacyPrinter().apply { endCountDelta = -1 }
        val error = printPattern(printer)
        assertTrue(error?.message.orEmpty().startsWith("Printer reported end for"))
        // The printer reports one packet fewer at the end; the client must stop before writing the
        // 0x5A 0x04 frame with 1 at index 4, and no job is kept.
        assertTrue(printer.writes.none { it[0] == 0x5A.toByte() && it[1] == 0x04.toByte() && it[4] == 1.toByte() })
        assertTrue(printer.jobs.isEmpty())
    }

    @Test
    fun pd01FramesParseBackAndCheckCrc() {
        val rows = ByteArray(96) { it.toByte() }
        val frames = Pd01Protocol.buildPrintFrames(rows, BlePrinterClient.PrintContent.IMAGE)
        // Garbage between frames is skipped.
        val stream = frames.fold(byteArrayOf(0x51, 0x00)) { all, frame -> all + frame + byteArrayOf(0x42) }
        // The stream starts with 0x51 0x00 and has 0x42 after each frame; parsing must return
        // exactly the built frames.
        val parsed = Pd01Protocol.parseNotificationFrames(stream)
        assertEquals(frames.map { it.toList() }, parsed.map { it.raw.toList() })
        assertEquals(listOf(0xA4, 0xAF, 0xBE, 0xA6, 0xA2, 0xA2, 0xA6, 0xA1, 0xA3), parsed.map { it.command })
        // The 96 row bytes are split over the payloads of frames 4 and 5 and must rejoin in order.
        assertArrayEquals(rows, parsed[4].payload + parsed[5].payload)

        // Drawing mode 0x01 for text and 0x00 for images; CRC-8 of 0x01 is 0x07.
        val text = Pd01Protocol.buildPrintFrames(rows, BlePrinterClient.PrintContent.TEXT)[2]
        assertArrayEquals(bytes(0x51, 0x78, 0xBE, 0x00, 0x01, 0x00, 0x01, 0x07, 0xFF), text)
        assertArrayEquals(bytes(0x51, 0x78, 0xBE, 0x00, 0x01, 0x00, 0x00, 0x00, 0xFF), frames[2])

        // A wrong CRC byte or a frame cut to 8 bytes must yield no frames at all.
        val corrupted = text.copyOf().also { it[7] = 0x08 }
        assertTrue(Pd01Protocol.parseNotificationFrames(corrupted).isEmpty())
        assertTrue(Pd01Protocol.parseNotificationFrames(text.copyOf(8)).isEmpty())
    }

    @Test
    fun profileDetectedByServiceThenName() {
        val legacyService = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb")
        val pd01Service = UUID.fromString("0000ae30-0000-1000-8000-00805f9b34fb")
        assertEquals(PrinterProfile.FUNNY_PRINT, PrinterProfile.detect(null, setOf(legacyService)))
        // An advertised service outweighs the name: a FunnyPrint name with the PD01 service is
        // detected as PD01.
        assertEquals(PrinterProfile.PD01, PrinterProfile.detect("FunnyPrint-A1", setOf(pd01Service)))
        // Without services the name decides, and an unrelated name and service give null.
        assertEquals(PrinterProfile.PD01, PrinterProfile.detect("gb03", emptySet()))
        assertEquals(PrinterProfile.FUNNY_PRINT, PrinterProfile.detect("FunnyPrint-A1", emptySet()))
        assertNull(PrinterProfile.detect("Headphones", setOf(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"))))
    }

    /**
     * Lets expected frames be written as hex ints; toByte keeps the low eight bits, so 0xBE
     * becomes -66.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }
}
