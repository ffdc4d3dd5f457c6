/*
 * Exercises scanning, connecting, disconnecting and printing through the setup screen with
 * StandInPrinter devices. openSetupAndScan grants Bluetooth and places the printers before opening
 * setup and scanning; tests then pick listed devices and check the log, the status texts and the
 * jobs each printer received.
 */
package de.sn42.printstar

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import de.sn42.printstar.standin.StandInPrinter
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PrinterJobsTest {
    private val activity = launchMain()
    private val b = activity.binding

    private fun openSetupAndScan(vararg printers: StandInPrinter) {
        activity.allowBluetooth()
        // Printers must be in range before the scan button is pressed to appear in the results.
        printers.forEach { it.placeInRange(activity) }
        b.openHeaderSetupButton.performClick()
        b.scanButton.performClick()
        idle()
    }

    @Test
    fun scanListsDetectedPrintersFirstWithTheirProfileBadges() {
        val adapter = activity.getSystemService(BluetoothManager::class.java).adapter
        val headphones = adapter.getRemoteDevice("00:11:22:33:44:55")
        // A scan result for an ordinary device, expected in the list as ABC with no profile badge.
        val record = ScanRecord.parseFromBytes(byteArrayOf(0x04, 0x09, 'A'.code.toByte(), 'B'.code.toByte(), 'C'.code.toByte()))
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(headphones, record, -70, 0))
        val pd01 = pd01Printer()
        val funny = funnyPrinter()
        openSetupAndScan(pd01, funny)
        // Detected printers come before the unknown device, each with its profile badge in
        // brackets.
        assertEquals(
            listOf("FunnyPrint-7 (11:22:33:44:55:66) [FP]", "PD01-Kueche (AA:BB:CC:DD:EE:01) [PD01]", "ABC (00:11:22:33:44:55)"),
            activity.deviceLabels(),
        )
        // Position 1 is the PD01 entry, so its details name that profile.
        b.deviceList.performItemClick(null, 1, 0)
        assertTrue(b.selectedDeviceDetailsText.text.contains(PrinterProfile.PD01.displayName))
    }

    @Test
    fun scanAsksForTheBluetoothPermissionsFirst() {
        // Only the adapter is enabled and allowBluetooth is not called yet, so the scan must
        // request permissions instead of starting.
        shadowOf(activity.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        b.openHeaderSetupButton.performClick()
        b.scanButton.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT), request.requestedPermissions.toList())
        assertFalse("Scanning" in b.logText.text)
        activity.allowBluetooth()
        // Both grant results are 0, PackageManager.PERMISSION_GRANTED, so the deferred scan now
        // starts.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0))
        assertTrue("Scanning for printers..." in b.logText.text)
    }

    @Test
    fun chosenModelIsUsedWhenNoProfileIsDetected() {
        // With no advertised service and a name that earns no badge, the scan cannot tell this
        // printer's model.
        val printer = StandInPrinter(PrinterProfile.PD01, "Etikettendrucker", "AA:BB:CC:DD:EE:02").apply { advertisesService = false }
        b.printerModelSpinner.setSelection(PrinterProfile.entries.indexOf(PrinterProfile.PD01))
        idle()
        assertEquals(PrinterProfile.PD01, activity.preferredPrinterProfile)
        assertTrue(b.printerModelHintText.text.contains(PrinterProfile.PD01.displayName))
        openSetupAndScan(printer)
        assertEquals(listOf("Etikettendrucker (AA:BB:CC:DD:EE:02)"), activity.deviceLabels())
        activity.connectListed(printer)
        // The connect log carries [PD01], so the model chosen in the spinner was applied.
        assertTrue(b.logText.text.contains("Ready on Etikettendrucker (AA:BB:CC:DD:EE:02) [PD01]"))
    }

    @Test
    fun connectAndDisconnectOverBothProtocolsAndADroppedLinkOrFailedConnectIsReported() {
        val funny = funnyPrinter()
        val pd01 = pd01Printer()
        openSetupAndScan(funny, pd01)
        for (printer in listOf(funny, pd01)) {
            activity.connectListed(printer)
            assertTrue(b.logText.text.contains("Ready on ${printer.name}"))
            // Connecting updates the home screen status as well as the setup log.
            assertEquals(activity.getString(R.string.status_connected, printer.name), b.homeStatusText.text.toString())
            b.disconnectButton.performClick()
            runUntil { b.statusText.text.toString() == activity.getString(R.string.status_disconnected) }
            // After disconnecting, the home status must mirror the setup status.
            assertEquals(b.statusText.text.toString(), b.homeStatusText.text.toString())
        }
        activity.connectListed(funny)
        // Powering off drops the link from the printer side; the app must notice it and show
        // disconnected.
        funny.powerOff()
        runUntil { b.statusText.text.toString() == activity.getString(R.string.status_disconnected) }
        assertFalse(activity.printerClient.isConnected)
        // The printer is still off, so this connect fails with a toast and the status stays
        // disconnected.
        activity.connectListed(funny, expectConnected = false)
        assertEquals("Verbindung fehlgeschlagen.", latestToast())
        assertEquals(activity.getString(R.string.status_disconnected), b.statusText.text.toString())
    }

    @Test
    fun logShowsEveryLineAndClearEmptiesIt() {
        openSetupAndScan()
        assertTrue(b.logText.text.contains("Scanning for printers..."))
        // Advancing the main looper 31 seconds lets the scan with no printers run to its end.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS)
        assertTrue(b.logText.text.contains("Scan finished without printer results."))
        b.clearLogButton.performClick()
        assertEquals("", b.logText.text.toString())
    }

    @Test
    fun testPatternReachesThePrinterOverEachProtocol() {
        val funny = funnyPrinter()
        val pd01 = pd01Printer()
        openSetupAndScan(funny, pd01)
        val pattern = printed(LabelRenderer.renderTestPattern())
        for (printer in listOf(funny, pd01)) {
            activity.connectListed(printer)
            b.printPatternButton.performClick()
            runUntil { printer.jobs.isNotEmpty() }
            // Each protocol must deliver the same dots and report no errors.
            assertTrue(sameDots(pattern, printer.jobs.single()))
            assertEquals(emptyList<String>(), printer.errors)
        }
    }
}
