/*
 * Scans for label printers with both BLE scanning and classic Bluetooth discovery, connects to one
 * over GATT and sends print jobs in one of two printer protocols. Scan callbacks, the discovery
 * receiver and bonded devices all feed recordScanTarget, which merges sightings per address and
 * pushes a sorted list to the Listener. connect holds operationLock while it opens GATT and waits
 * for the link, services, MTU and the notify descriptor through CompletableDeferreds that
 * gattCallback completes. printBitmap takes the same lock, so a print never overlaps a connect.
 * Printer replies come back through onNotification, which completes pending request deferreds or
 * sets the resend and end-of-job state that the print loop polls.
 */
package de.sn42.printstar

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Build
import android.os.SystemClock
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.comparisons.compareBy
import kotlin.random.Random
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Holds one scan session and at most one GATT connection at a time. Its mutable fields are shared
 * between coroutines, platform callbacks and the discovery receiver, and disconnect resets them.
 * The lint suppression covers every Bluetooth call, so callers must hold the needed Bluetooth
 * permissions before scanning or connecting.
 */
@SuppressLint("MissingPermission")
class BlePrinterClient(
    context: Context,
    internal val listener: Listener,
) {
    companion object {
        /**
         * Default length of startScan; both the stop timer and the classic rediscovery deadline
         * derive from it.
         */
        private const val DEFAULT_SCAN_DURATION_MS = 30_000L
        /**
         * Classic discovery is restarted only when more than this much time remains before the
         * scan deadline; with 3 s left, a finished discovery is not restarted.
         */
        private const val CLASSIC_RESCAN_GRACE_MS = 4_000L
        /**
         * Pause between a finished classic discovery and its restart.
         */
        private const val CLASSIC_RESCAN_DELAY_MS = 600L
        /**
         * Advertising data type codes read by parseDeviceName and parseServiceUuids.
         */
        private const val COMPLETE_LOCAL_NAME = 0x09
        private const val SHORT_LOCAL_NAME = 0x08
        private const val PARTIAL_UUID16_LIST = 0x02
        private const val COMPLETE_UUID16_LIST = 0x03
        /**
         * Client characteristic configuration descriptor; enableNotifications writes it to turn on
         * notifications from the notify characteristic.
         */
        private val CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        /**
         * Built once on first use; the NONE lazy mode adds no synchronization on that first
         * access.
         */
        private val lowLatencyScanSettings by lazy(LazyThreadSafetyMode.NONE) {
            ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()
        }
    }

    /**
     * Receives scan lists, connection state and log lines. Calls can arrive on whichever thread
     * raised them, including GATT callback threads.
     */
    interface Listener {
        fun onScanResults(results: List<ScanTarget>)
        fun onConnected(target: ScanTarget)
        fun onDisconnected()
        fun onLog(message: String)
    }

    /**
     * One discovered device, keyed by address in scanResults. detectedProfile comes from the
     * advertised name and services; resolvedProfile is set only on the copy passed to onConnected.
     */
    data class ScanTarget(
        val device: BluetoothDevice,
        val name: String?,
        val address: String,
        val advertisedServices: Set<UUID> = emptySet(),
        val detectedProfile: PrinterProfile? = null,
        val resolvedProfile: PrinterProfile? = null,
    ) {
        val displayName: String
            get() = name ?: address

        /**
         * Unnamed devices get a tilde prefix so they sort after most named ones in
         * dispatchScanResults, since '~' comes after letters and digits in character order.
         */
        val sortName: String
            get() = name ?: "~$address"

        /**
         * After connecting, the profile actually in use is shown in place of the one guessed from
         * the advertisement.
         */
        private val profileBadge: String?
            get() = resolvedProfile?.shortLabel ?: detectedProfile?.shortLabel

        /**
         * A device named Printer with a profile whose shortLabel is D gives "Printer (<address>)
         * [D]"; with no profile, the bracket part is left off.
         */
        val label: String
            get() = buildString {
                append(displayName)
                append(" (")
                append(address)
                append(")")
                profileBadge?.let {
                    append(" [")
                    append(it)
                    append("]")
                }
            }
    }

    /**
     * End-of-job report from a 0x06 notification. printFunnyPrintBitmap checks totalPackets
     * against the number of packets it sent.
     */
    private data class EndResponse(
        val totalPackets: Int,
        val responseCount: Int,
    )

    /**
     * Name and service UUIDs from one advertisement or discovery event, before they are merged
     * into a ScanTarget.
     */
    data class AdvertisementSnapshot(
        val name: String?,
        val serviceUuids: Set<UUID>,
    )

    /**
     * Passed on to Pd01Protocol.buildPrintFrames; the legacy protocol path does not use it.
     */
    enum class PrintContent {
        TEXT,
        IMAGE,
    }

    /**
     * Receiver registration and GATT connections use the application context, so they do not
     * depend on the caller's lifecycle.
     */
    private val appContext = context.applicationContext
    /**
     * Null when the service is missing. In that case startScan only logs, and isBluetoothEnabled
     * is false.
     */
    private val bluetoothManager = appContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
    private val adapter: BluetoothAdapter? = bluetoothManager?.adapter
    /**
     * SupervisorJob keeps one failed child from cancelling the others; launchMain moves timers
     * onto the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serializes connect and printBitmap so GATT setup and print traffic never interleave.
     * disconnect does not lock, which lets connect call it while holding this non-reentrant Mutex.
     */
    private val operationLock = Mutex()
    /**
     * Keyed by device address. Insertion order does not matter, because dispatchScanResults sorts
     * before reporting.
     */
    internal val scanResults = linkedMapOf<String, ScanTarget>()

    private var scanner: BluetoothLeScanner? = null
    private var legacyScanCallback: BluetoothAdapter.LeScanCallback? = null
    private var scanStopJob: Job? = null
    /**
     * Elapsed-realtime end of the current scan, or 0 when no scan runs;
     * maybeRestartClassicDiscovery compares against it.
     */
    private var scanDeadlineElapsedRealtime = 0L
    private var classicReceiverRegistered = false
    /**
     * isConnected needs all three of these to be non-null. They are filled by connect and
     * onServicesDiscovered and cleared together in disconnect.
     */
    private var bluetoothGatt: BluetoothGatt? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    private var notifyCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Selects the service UUIDs looked up in onServicesDiscovered and the parser used for
     * notifications; disconnect resets it to the default.
     */
    private var activeProfile: PrinterProfile = PrinterProfile.default

    /**
     * One-shot signals between gattCallback and the suspending code. Each is created before the
     * request that completes it; the safe calls make a callback with no pending deferred do
     * nothing.
     */
    private var connectDeferred: CompletableDeferred<Unit>? = null
    private var serviceDeferred: CompletableDeferred<Unit>? = null
    private var mtuDeferred: CompletableDeferred<Unit>? = null
    private var descriptorDeferred: CompletableDeferred<Unit>? = null
    private var writeDeferred: CompletableDeferred<Unit>? = null
    private var hardwareInfoDeferred: CompletableDeferred<ByteArray>? = null
    private var handshakeDeferred: CompletableDeferred<ByteArray>? = null
    private var appCheckDeferred: CompletableDeferred<ByteArray>? = null
    /**
     * Set after the PD-01 initialization frames were written, so they are sent once per
     * connection.
     */
    private var pd01Initialized = false

    /**
     * Packet index to resume from after a 0x05 resend request, or -1 when none. It is written on a
     * callback thread and consumed with getAndSet by the send loop.
     */
    private val pendingResume = AtomicInteger(-1)

    /**
     * Written by the notification thread and read by the waiting coroutine, which is why it is
     * Volatile.
     */
    @Volatile
    private var pendingEndResponse: EndResponse? = null

    /**
     * Receives BLE scan results on API 21 and later.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // The name falls back from the platform-parsed record name, to a manual parse of the
            // raw bytes, to the device's cached name.
            val advertisement = AdvertisementSnapshot(
                name = result.scanRecord?.deviceName
                    ?: parseDeviceName(result.scanRecord?.bytes)
                    ?: result.device.name,
                serviceUuids = buildSet {
                    // Union of the platform-parsed UUIDs and the 16-bit ones parsed by hand; the
                    // set drops duplicates.
                    result.scanRecord?.serviceUuids
                        ?.mapTo(this) { it.uuid }
                    addAll(parseServiceUuids(result.scanRecord?.bytes))
                },
            )
            recordScanTarget(result.device, advertisement)
        }

        // Only logs. The scanner stays assigned, so stopScan or the stop timer still clear it.
        override fun onScanFailed(errorCode: Int) {
            listener.onLog("Scan failed with error $errorCode.")
        }
    }

    /**
     * Handles classic discovery events. It is registered only while a scan runs.
     */
    private val classicDiscoveryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            when (intent.action) {
                BluetoothDevice.ACTION_FOUND -> {
                    // The typed getParcelableExtra overload exists from API 33; older versions use
                    // the deprecated untyped one. Events without a device are dropped.
                    val device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableExtra(
                            BluetoothDevice.EXTRA_DEVICE,
                            BluetoothDevice::class.java,
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    } ?: return
                    // Classic discovery gives no service UUIDs, so profile detection can rely only
                    // on the name.
                    recordScanTarget(device, AdvertisementSnapshot(device.name, emptySet()))
                }

                // A discovery that ends is restarted while the scan window still has enough time
                // left.
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    listener.onLog("Classic discovery finished.")
                    maybeRestartClassicDiscovery()
                }
            }
        }
    }

    /**
     * Runs on the platform's GATT callback thread. It only completes deferreds and logs; the
     * suspended connect and print code resumes on its own dispatcher.
     */
    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // Any non-success status fails the connect wait. If the connection had already
            // completed, completeExceptionally has no effect. A link that drops with such a status
            // is still handled as a disconnect below.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                connectDeferred?.completeExceptionally(IllegalStateException("Connection failed with status $status"))
                listener.onLog("Connection failed: status=$status")
                if (newState != BluetoothProfile.STATE_DISCONNECTED) return
            }

            when (newState) {
                // Service discovery starts here, so serviceDeferred may complete before connect
                // reaches its second await. The await still returns, because a deferred keeps its
                // result.
                BluetoothProfile.STATE_CONNECTED -> {
                    listener.onLog("Connected, discovering services...")
                    connectDeferred?.complete(Unit)
                    gatt.discoverServices()
                }

                // The current session's client is closed and its fields cleared, so isConnected
                // turns false. Pending deferreds are not completed, so a waiting call ends by its
                // own timeout.
                BluetoothProfile.STATE_DISCONNECTED -> {
                    listener.onLog("Disconnected from printer.")
                    if (gatt == bluetoothGatt) {
                        writeCharacteristic = null
                        notifyCharacteristic = null
                        bluetoothGatt = null
                        gatt.close()
                    }
                    listener.onDisconnected()
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                serviceDeferred?.completeExceptionally(IllegalStateException("Service discovery failed with status $status"))
                return
            }

            // connect sets activeProfile before connectGatt, so this looks up the service of the
            // profile chosen for this device.
            val service = gatt.getService(activeProfile.serviceUuid)
            if (service == null) {
                serviceDeferred?.completeExceptionally(IllegalStateException("Printer service ${shortServiceId(activeProfile.serviceUuid)} not found."))
                return
            }

            writeCharacteristic = service.getCharacteristic(activeProfile.writeUuid)
            notifyCharacteristic = service.getCharacteristic(activeProfile.notifyUuid)
            // Both characteristics must exist, because isConnected and writeCommand depend on
            // them.
            if (writeCharacteristic == null || notifyCharacteristic == null) {
                serviceDeferred?.completeExceptionally(
                    IllegalStateException(
                        "Printer characteristics ${shortServiceId(activeProfile.writeUuid)}/${shortServiceId(activeProfile.notifyUuid)} not found.",
                    ),
                )
                return
            }

            serviceDeferred?.complete(Unit)
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            // Only completes or fails mtuDeferred; the negotiated size is logged but not stored.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                listener.onLog("MTU changed to $mtu.")
                mtuDeferred?.complete(Unit)
            } else {
                mtuDeferred?.completeExceptionally(IllegalStateException("MTU request failed with status $status"))
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                listener.onLog("Notify descriptor enabled.")
                descriptorDeferred?.complete(Unit)
            } else {
                descriptorDeferred?.completeExceptionally(IllegalStateException("Descriptor write failed with status $status"))
            }
        }

        // writeCommand waits for this callback before it sends the next packet.
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                writeDeferred?.complete(Unit)
            } else {
                writeDeferred?.completeExceptionally(IllegalStateException("Characteristic write failed with status $status"))
            }
        }

        // Before API 33 the platform calls this overload, and the bytes are read from the
        // characteristic. From API 33 the overload below delivers them directly.
        @Deprecated("Used on Android API levels below 33 where the legacy callback is still invoked.")
        @Suppress("DEPRECATION")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            characteristic.value?.let(::onNotification)
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray,
        ) {
            onNotification(value)
        }
    }

    val isBluetoothEnabled: Boolean
        get() = adapter?.isEnabled == true

    /**
     * True only after onServicesDiscovered found both characteristics, and until disconnect clears
     * them.
     */
    val isConnected: Boolean
        get() = bluetoothGatt != null && writeCharacteristic != null && notifyCharacteristic != null

    fun getBluetoothAdapter(): BluetoothAdapter? = adapter

    /**
     * Clears earlier results, lists bonded devices at once, then runs BLE scanning and classic
     * discovery in parallel until durationMs passes.
     */
    fun startScan(durationMs: Long = DEFAULT_SCAN_DURATION_MS) {
        val currentAdapter = adapter
        if (currentAdapter == null) {
            listener.onLog("Bluetooth adapter not available.")
            return
        }

        // Stops any scan in progress first, so callbacks and the receiver are not registered
        // twice.
        stopScan()
        // Set before discovery starts so maybeRestartClassicDiscovery sees the new deadline; at
        // the default, this is 30000 ms from now.
        scanDeadlineElapsedRealtime = SystemClock.elapsedRealtime() + durationMs
        scanResults.clear()
        // Sends an empty list so the listener drops entries from the previous scan before new ones
        // arrive.
        listener.onScanResults(emptyList())
        seedBondedDevices()
        listener.onLog("Scanning for printers...")

        // The LE scanner API exists from API 21; older versions use the deprecated startLeScan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val bleScanner = currentAdapter.bluetoothLeScanner
            if (bleScanner == null) {
                listener.onLog("BLE scanner not available.")
                // Returning here also skips classic discovery and the stop timer.
                return
            }
            scanner = bleScanner
            // No filters are used, so every advertiser is recorded. Profile detection only affects
            // the badge and the sort order.
            bleScanner.startScan(null, lowLatencyScanSettings, scanCallback)
        } else {
            legacyScanCallback = BluetoothAdapter.LeScanCallback { device, _, scanRecord ->
                recordScanTarget(device, parseLegacyAdvertisement(device, scanRecord))
            }
            if (!currentAdapter.startLeScan(legacyScanCallback)) {
                listener.onLog("Legacy BLE scan could not be started.")
                return
            }
        }

        startClassicDiscovery(currentAdapter)
        // Auto-stop timer on the main thread. stopScan cancels it, so a new scan replaces the old
        // timer.
        scanStopJob = scope.launchMain {
            awaitScanEnd(durationMs)
        }
    }

    /**
     * Each step checks or nulls its own state, so this can run repeatedly: from the timer, at the
     * start of startScan, from disconnect and from release.
     */
    fun stopScan() {
        val currentAdapter = adapter
        // Zeroing the deadline stops pending classic restarts, which check it after their delay.
        scanDeadlineElapsedRealtime = 0L

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanner?.stopScan(scanCallback)
            scanner = null
        } else {
            legacyScanCallback?.let { currentAdapter?.stopLeScan(it) }
            legacyScanCallback = null
        }

        if (currentAdapter?.isDiscovering == true) {
            currentAdapter.cancelDiscovery()
        }
        unregisterClassicReceiver()

        // When the timer itself calls stopScan, cancelling its own job does not cut this method
        // short, because there is no suspension point left in it.
        scanStopJob?.cancel()
        scanStopJob = null
    }

    /**
     * Tears down the old session, picks a profile, opens GATT, waits for the link, services, MTU
     * and notifications, then runs PD-01 setup if needed. Any timeout or failed deferred throws
     * out of the lock.
     */
    suspend fun connect(target: ScanTarget, preferredProfile: PrinterProfile = PrinterProfile.default) {
        operationLock.withLock {
            disconnect()
            // A profile detected from the advertisement overrides the caller's preference.
            activeProfile = target.detectedProfile ?: preferredProfile
            listener.onLog("Connecting to ${target.displayName} with ${activeProfile.shortLabel} profile...")
            // The deferreds are created before connectGatt because callbacks can fire as soon as
            // it returns.
            connectDeferred = CompletableDeferred()
            serviceDeferred = CompletableDeferred()
            mtuDeferred = CompletableDeferred()
            descriptorDeferred = CompletableDeferred()
            bluetoothGatt = connectGatt(target.device)
            try {
                // Allows 12 s each for the link and for service discovery; a timeout throws
                // TimeoutCancellationException out of connect.
                withTimeout(12_000) { connectDeferred?.await() }
                withTimeout(12_000) { serviceDeferred?.await() }

                // requestMtu exists from API 21. When it returns false, no MTU callback follows, so
                // the wait is skipped and the default MTU is kept.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !(bluetoothGatt?.requestMtu(activeProfile.preferredMtu) ?: false)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        listener.onLog("Using default MTU on Android 4.x.")
                    } else {
                        listener.onLog("MTU request not accepted, continuing with default MTU.")
                    }
                } else {
                    withTimeout(6_000) { mtuDeferred?.await() }
                }

                // Notifications are enabled before PD-01 init and before any request that waits for a
                // reply, since replies arrive only as notifications.
                enableNotifications()
                if (activeProfile.protocol == PrinterProtocol.PD01_FUN_PRINT) {
                    initializePd01Session()
                }

                // The copy records the profile actually used, which label then shows in place of the
                // detected one.
                val connectedTarget = target.copy(resolvedProfile = activeProfile)
                listener.onConnected(connectedTarget)
                listener.onLog("Ready on ${connectedTarget.label}.")
            } catch (error: Throwable) {
                // A failed or timed-out step closes the half-open client before the error leaves.
                disconnect()
                throw error
            }
        }
    }

    /**
     * Stops scanning and resets every per-session field. It does not take operationLock, which is
     * why connect can call it.
     */
    suspend fun disconnect() {
        stopScan()
        pendingResume.set(-1)
        pendingEndResponse = null
        writeCharacteristic = null
        notifyCharacteristic = null
        writeDeferred = null
        hardwareInfoDeferred = null
        handshakeDeferred = null
        appCheckDeferred = null
        pd01Initialized = false
        activeProfile = PrinterProfile.default

        // Calls disconnect and then close to release the GATT client. onDisconnected is reported
        // here as well, even when no session existed.
        bluetoothGatt?.disconnect()
        bluetoothGatt?.close()
        bluetoothGatt = null
        listener.onDisconnected()
    }

    /**
     * Text is rendered to a bitmap and goes through the image path; only the content type passed
     * to PD-01 differs.
     */
    suspend fun printText(text: String) {
        printBitmap(LabelRenderer.renderText(text), "text", contentType = PrintContent.TEXT)
    }

    suspend fun printTestPattern() {
        printBitmap(LabelRenderer.renderTestPattern(), "pattern")
    }

    /**
     * Dispatches on the connected profile's protocol while holding operationLock, so a print
     * cannot overlap a connect or another print.
     */
    suspend fun printBitmap(
        bitmap: Bitmap,
        label: String = "bitmap",
        imageOptions: LabelRenderer.ImageOptions = LabelRenderer.ImageOptions(),
        contentType: PrintContent = PrintContent.IMAGE,
    ) {
        operationLock.withLock {
            if (!isConnected) {
                throw IllegalStateException("No printer connected.")
            }

            when (activeProfile.protocol) {
                PrinterProtocol.FUNNY_PRINT_LEGACY -> printFunnyPrintBitmap(bitmap, label, imageOptions)
                PrinterProtocol.PD01_FUN_PRINT -> printPd01Bitmap(bitmap, label, imageOptions, contentType)
            }
        }
    }

    /**
     * Creates the deferred before writing so a fast reply is not lost, then waits up to 5 s for
     * onFunnyPrintNotification to complete it. The next two helpers work the same way.
     */
    private suspend fun requestHardwareInfo(): ByteArray {
        hardwareInfoDeferred = CompletableDeferred()
        writeCommand(FunnyPrintProtocol.buildHardwareInfoRequest())
        return withTimeout(5_000) { hardwareInfoDeferred!!.await() }
    }

    private suspend fun sendHandshake(request: ByteArray): ByteArray {
        handshakeDeferred = CompletableDeferred()
        writeCommand(request)
        return withTimeout(5_000) { handshakeDeferred!!.await() }
    }

    private suspend fun sendAppCheck(request: ByteArray): ByteArray {
        appCheckDeferred = CompletableDeferred()
        writeCommand(request)
        return withTimeout(5_000) { appCheckDeferred!!.await() }
    }

    /**
     * Legacy job: packs the bitmap into packets, reads hardware info, runs the handshake and app
     * check, announces the packet count, streams packets with resend support, then waits for the
     * end report and acknowledges it.
     */
    private suspend fun printFunnyPrintBitmap(
        bitmap: Bitmap,
        label: String,
        imageOptions: LabelRenderer.ImageOptions,
    ) {
        listener.onLog("Preparing $label payload...")
        val packedRows = LabelRenderer.toPackedRows(bitmap, imageOptions = imageOptions)
        val rows = FunnyPrintProtocol.rowsFromBitmapData(packedRows)
        val packets = FunnyPrintProtocol.packetize(rows)
        listener.onLog("Bitmap packed into ${packets.size} packets.")

        val hardwareInfo = requestHardwareInfo()
        // Bytes 4 to 9 of the hardware info reply become 12 uppercase hex digits, used as the MAC
        // input to the CRC pair.
        val macHex = hardwareInfo.copyOfRange(4, 10).joinToString("") { "%02X".format(it.toInt() and 0xff) }

        // Seeded from the clock, so each job uses different random handshake bytes.
        val handshake = FunnyPrintProtocol.buildHandshake(Random(System.currentTimeMillis()))
        val crcPair = FunnyPrintProtocol.computeCrcPair(macHex, handshake.randomBytes)
        listener.onLog("Handshake MAC $macHex")
        val handshakeResponse = sendHandshake(handshake.request)
        // Bytes 2 to 11 of the reply, as 20 hex digits, must match the low half of the computed
        // pair, ignoring case.
        val handshakeCrc = handshakeResponse.copyOfRange(2, 12).joinToString("") { "%02X".format(it.toInt() and 0xff) }
        if (!handshakeCrc.equals(crcPair.lowHex, ignoreCase = true)) {
            throw IllegalStateException("Handshake low CRC mismatch: got $handshakeCrc expected ${crcPair.lowHex}")
        }

        // The high half goes back in the app check; byte 2 of that reply is the result code.
        val appCheckResponse = sendAppCheck(FunnyPrintProtocol.buildAppCheck(crcPair.highHex))
        val appCheckResult = appCheckResponse[2].toInt() and 0xff
        // Results 0 and 1 both continue; any other value aborts the job.
        when (appCheckResult) {
            0 -> listener.onLog("App check returned success.")
            1 -> listener.onLog("App check returned 1, continuing like the original app.")
            else -> throw IllegalStateException("App check returned unexpected result $appCheckResult")
        }

        listener.onLog("Handshake complete.")
        // Clears state left from an earlier job before the printer can send new resend or end
        // notifications.
        pendingResume.set(-1)
        pendingEndResponse = null
        // Announces the packet count. The same builder with 1 as the second argument is the final
        // ack sent after the end report.
        writeCommand(FunnyPrintProtocol.buildPrintStatus(packets.size, 0, 0))
        listener.onLog("Sent print start for ${packets.size} packets.")

        // Send all packets, restarting from the requested packet whenever the printer asks for a resend.
        var index = 0
        var endResponse: EndResponse? = null
        while (endResponse == null) {
            // getAndSet consumes a resend request exactly once. A 0x05 for packet 7 stores 6, so
            // the loop rewinds to index 6 and resends from packets[6] on.
            val resumeAt = pendingResume.getAndSet(-1)
            if (resumeAt >= 0) {
                listener.onLog("Resuming from packet $resumeAt.")
                index = resumeAt
            }

            // Once all packets are out, the loop waits. A resend request during the wait returns
            // null and sends the loop back to sending.
            if (index < packets.size) {
                writeCommand(packets[index])
                index++
            } else {
                endResponse = waitForEndOrResume()
            }
        }

        // A packet total other than the number sent aborts the job before the final ack.
        if (endResponse.totalPackets != packets.size) {
            throw IllegalStateException("Printer reported end for ${endResponse.totalPackets} packets, expected ${packets.size}")
        }

        listener.onLog("Printer confirmed end (${endResponse.responseCount}/${endResponse.totalPackets}).")
        writeCommand(FunnyPrintProtocol.buildPrintStatus(packets.size, 1, 0))
        listener.onLog("Final print ack sent.")
    }

    /**
     * PD-01 jobs are written frame by frame with the same write pacing as legacy packets, and
     * nothing waits for printer replies.
     */
    private suspend fun printPd01Bitmap(
        bitmap: Bitmap,
        label: String,
        imageOptions: LabelRenderer.ImageOptions,
        contentType: PrintContent,
    ) {
        // Returns at once when connect has already sent the initialization frames.
        initializePd01Session()

        listener.onLog("Preparing $label payload for ${activeProfile.shortLabel}...")
        // Width is fixed at 384 dots here; the legacy path uses the renderer's default width.
        val packedRows = LabelRenderer.toPackedRows(
            bitmap,
            widthDots = 384,
            imageOptions = imageOptions,
        )
        val frames = Pd01Protocol.buildPrintFrames(packedRows, contentType)
        // Counts rows of 48 bytes: 18432 packed bytes give 384 rows.
        val rowCount = packedRows.size / 48
        listener.onLog("PD-01 job prepared with $rowCount rows and ${frames.size} BLE frames.")
        frames.forEach { writeCommand(it) }
        listener.onLog("PD-01 job sent.")
    }

    /**
     * The flag is set only after every frame was written, so a failed write leaves it false and
     * the next call sends the whole sequence again.
     */
    private suspend fun initializePd01Session() {
        if (pd01Initialized) {
            return
        }

        listener.onLog("Initializing PD-01 session...")
        Pd01Protocol.buildInitializationFrames().forEach { frame ->
            writeCommand(frame)
        }
        pd01Initialized = true
    }

    // Returns null when the printer asked to resend packets before signalling the end of the job.
    private suspend fun waitForEndOrResume(): EndResponse? {
        // Polls every 50 ms up to 300 times, about 15 s. A resend request takes priority over an
        // end report seen in the same pass.
        repeat(300) {
            if (pendingResume.get() >= 0) {
                return null
            }

            // The end report is cleared when taken, so a later job cannot reuse it.
            pendingEndResponse?.let {
                pendingEndResponse = null
                return it
            }

            delay(50)
        }

        // Reached after about 15 s with neither a resend request nor an end report.
        throw IllegalStateException("Timed out waiting for print completion.")
    }

    /**
     * Enabling notifications takes two steps: setting the local flag on the client, then writing
     * the enable value to the descriptor on the printer. onDescriptorWrite confirms the write
     * within 6 s.
     */
    private suspend fun enableNotifications() {
        val gatt = bluetoothGatt ?: error("No GATT session.")
        val characteristic = notifyCharacteristic ?: error("Notify characteristic missing.")
        descriptorDeferred = CompletableDeferred()

        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            throw IllegalStateException("Failed to enable notification locally.")
        }

        val descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID)
            ?: throw IllegalStateException("Notify descriptor missing.")

        // Uses the older value-setting API, the only form available below API 33.
        @Suppress("DEPRECATION")
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        @Suppress("DEPRECATION")
        if (!gatt.writeDescriptor(descriptor)) {
            throw IllegalStateException("Failed to write notify descriptor.")
        }

        withTimeout(6_000) { descriptorDeferred!!.await() }
    }

    /**
     * Every outgoing packet passes through here, one write at a time. It waits up to 2 s for
     * onCharacteristicWrite, then pauses 8 ms before returning to the caller.
     */
    private suspend fun writeCommand(packet: ByteArray) {
        val gatt = bluetoothGatt ?: error("No GATT session.")
        val characteristic = writeCharacteristic ?: error("Write characteristic missing.")

        writeDeferred = CompletableDeferred()
        @Suppress("DEPRECATION")
        run {
            // Write type and value are set on every call because the characteristic object is
            // shared between writes.
            characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            characteristic.value = packet
            // A false return means the platform did not queue the write, for example while another
            // GATT operation is still pending.
            if (!gatt.writeCharacteristic(characteristic)) {
                throw IllegalStateException("writeCharacteristic returned false.")
            }
        }

        withTimeout(2_000) { writeDeferred!!.await() }
        delay(8)
    }

    /**
     * From API 23 the LE transport is requested explicitly, so a dual-mode device found by classic
     * discovery still connects over LE. autoConnect is false, which asks for a direct connection.
     */
    private fun connectGatt(device: BluetoothDevice): BluetoothGatt {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                device.connectGatt(appContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE)!!
            }

            else -> {
                device.connectGatt(appContext, false, gattCallback)!!
            }
        }
    }

    /**
     * Bonded devices are listed at once even when they are not advertising. They carry no service
     * UUIDs, so only their name can yield a profile.
     */
    private fun seedBondedDevices() {
        adapter?.bondedDevices?.forEach { device ->
            recordScanTarget(device, AdvertisementSnapshot(device.name, emptySet()))
        }
    }

    /**
     * Registers the receiver before starting, so no ACTION_FOUND event is missed. A discovery
     * already running is cancelled first so the new one starts fresh.
     */
    private fun startClassicDiscovery(currentAdapter: BluetoothAdapter) {
        registerClassicReceiver()
        if (currentAdapter.isDiscovering) {
            currentAdapter.cancelDiscovery()
        }
        // A false return only logs; BLE results still arrive.
        if (!currentAdapter.startDiscovery()) {
            listener.onLog("Classic discovery could not be started, continuing with BLE only.")
        }
    }

    private fun registerClassicReceiver() {
        // The flag keeps registerReceiver from running twice across restarts.
        if (classicReceiverRegistered) {
            return
        }

        val filter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        }
        appContext.registerReceiver(classicDiscoveryReceiver, filter)
        classicReceiverRegistered = true
    }

    private fun unregisterClassicReceiver() {
        if (!classicReceiverRegistered) {
            return
        }

        // runCatching swallows the exception unregisterReceiver throws for a receiver that is not
        // registered, so the flag is always reset.
        runCatching {
            appContext.unregisterReceiver(classicDiscoveryReceiver)
        }
        classicReceiverRegistered = false
    }

    /**
     * Merges a sighting into scanResults: a new trimmed name wins, service UUIDs accumulate, and a
     * detected profile is kept once found. Detection runs on the merged data, so a name from one
     * event and services from another can combine. The listener hears only about new or changed
     * entries.
     */
    private fun recordScanTarget(device: BluetoothDevice, advertisement: AdvertisementSnapshot) {
        // Blank names count as missing: "  " becomes null, and the earlier name is kept.
        val normalizedName = advertisement.name?.trim()?.takeIf { it.isNotEmpty() }
        val existing = scanResults[device.address]
        val mergedServices = buildSet {
            existing?.advertisedServices?.let { addAll(it) }
            addAll(advertisement.serviceUuids)
        }
        val detectedProfile = PrinterProfile.detect(normalizedName ?: existing?.name, mergedServices)
        val updated = if (existing == null) {
            ScanTarget(
                device = device,
                name = normalizedName,
                address = device.address,
                advertisedServices = mergedServices,
                detectedProfile = detectedProfile,
            )
        } else {
            existing.copy(
                device = device,
                name = normalizedName ?: existing.name,
                advertisedServices = mergedServices,
                detectedProfile = detectedProfile ?: existing.detectedProfile,
            )
        }

        val wasNew = existing == null
        // Data class equality compares every field, including the device object.
        val changed = updated != existing
        if (!wasNew && !changed) {
            return
        }

        scanResults[device.address] = updated
        dispatchScanResults()
    }

    /**
     * Detected printers come first (false sorts before true), then entries by name with unnamed
     * devices last, then by address.
     */
    private fun dispatchScanResults() {
        listener.onScanResults(
            scanResults.values.sortedWith(
                compareBy<ScanTarget>(
                    { it.detectedProfile == null },
                    { it.sortName },
                    { it.address },
                ),
            ),
        )
    }

    // Advertising data: each field is a length byte, a type byte and (length - 1) data bytes.
    private fun parseDeviceName(scanRecord: ByteArray?): String? {
        if (scanRecord == null) {
            return null
        }

        // Walks the fields by their length byte. Bytes 05 09 followed by 4 name bytes form one
        // field of length 5 and type 0x09, and the next field starts 6 bytes later.
        var index = 0
        while (index < scanRecord.size) {
            val fieldLength = scanRecord[index].toInt() and 0xff
            // Stops at a zero length, which pads the end of a record, or at a field that would run
            // past the array.
            if (fieldLength == 0 || index + 1 >= scanRecord.size || index + fieldLength + 1 > scanRecord.size) {
                break
            }

            val type = scanRecord[index + 1].toInt() and 0xff
            if (type == COMPLETE_LOCAL_NAME || type == SHORT_LOCAL_NAME) {
                // Returns the first name field found, whether complete or shortened.
                return String(scanRecord, index + 2, fieldLength - 1, Charsets.UTF_8).trim()
            }

            index += fieldLength + 1
        }

        return null
    }

    /**
     * Below API 21 the cached device name comes first and the record is only a fallback, the
     * reverse of the order in scanCallback.
     */
    private fun parseLegacyAdvertisement(device: BluetoothDevice, scanRecord: ByteArray?): AdvertisementSnapshot {
        return AdvertisementSnapshot(
            name = device.name ?: parseDeviceName(scanRecord),
            serviceUuids = parseServiceUuids(scanRecord),
        )
    }

    private fun parseServiceUuids(scanRecord: ByteArray?): Set<UUID> {
        if (scanRecord == null) {
            return emptySet()
        }

        val serviceUuids = linkedSetOf<UUID>()
        var index = 0
        while (index < scanRecord.size) {
            val fieldLength = scanRecord[index].toInt() and 0xff
            if (fieldLength == 0 || index + 1 >= scanRecord.size || index + fieldLength + 1 > scanRecord.size) {
                break
            }

            val type = scanRecord[index + 1].toInt() and 0xff
            // Only 16-bit lists are read; other field types are skipped.
            if (type == PARTIAL_UUID16_LIST || type == COMPLETE_UUID16_LIST) {
                var offset = index + 2
                val end = index + fieldLength + 1
                // 16-bit UUIDs are little-endian and expand into the Bluetooth base UUID.
                while (offset + 1 < end) {
                    // Data bytes F0 FF give shortUuid "fff0", which expands to
                    // 0000fff0-0000-1000-8000-00805f9b34fb. The loop condition ignores an odd
                    // trailing byte.
                    val shortUuid = "%02x%02x".format(
                        scanRecord[offset + 1].toInt() and 0xff,
                        scanRecord[offset].toInt() and 0xff,
                    )
                    serviceUuids += UUID.fromString("0000$shortUuid-0000-1000-8000-00805f9b34fb")
                    offset += 2
                }
            }

            index += fieldLength + 1
        }

        return serviceUuids
    }

    /**
     * Routes by the active profile; before any connect, the default profile decides the parser.
     */
    private fun onNotification(data: ByteArray) {
        when (activeProfile.protocol) {
            PrinterProtocol.FUNNY_PRINT_LEGACY -> onFunnyPrintNotification(data)
            PrinterProtocol.PD01_FUN_PRINT -> onPd01Notification(data)
        }
    }

    private fun onFunnyPrintNotification(data: ByteArray) {
        // Only frames starting with 0x5A are handled; the second byte selects the kind of reply.
        if (data.isEmpty() || data[0] != 0x5A.toByte()) {
            return
        }

        when (data[1].toInt() and 0xff) {
            0x01 -> {
                listener.onLog("0x01 hardware info: ${data.toHex()}")
                hardwareInfoDeferred?.complete(data)
            }

            0x04 -> listener.onLog("0x04 ack: ${data.toHex()}")
            0x05 -> {
                val count = FunnyPrintProtocol.readUInt16Be(data, 2)
                // Converts the printer's count to a zero-based index and clamps it, so requests
                // for packet 0 and packet 1 both resume at index 0.
                pendingResume.set((count - 1).coerceAtLeast(0))
                listener.onLog("0x05 resend request for packet $count.")
            }

            0x06 -> {
                // The first field is a big-endian 16-bit total at bytes 2 and 3, the second is
                // byte 4. The send loop picks the pair up through waitForEndOrResume.
                val totalPackets = FunnyPrintProtocol.readUInt16Be(data, 2)
                val responseCount = data[4].toInt() and 0xff
                pendingEndResponse = EndResponse(totalPackets, responseCount)
                listener.onLog("0x06 print end: ${data.toHex()}")
            }

            0x08 -> listener.onLog("0x08 pause: ${data.toHex()}")
            0x0A -> {
                listener.onLog("0x0A handshake response: ${data.toHex()}")
                handshakeDeferred?.complete(data)
            }

            0x0B -> {
                listener.onLog("0x0B app check response: ${data.toHex()}")
                appCheckDeferred?.complete(data)
            }
        }
    }

    /**
     * PD-01 replies are only logged; no print step waits on them.
     */
    private fun onPd01Notification(data: ByteArray) {
        val frames = Pd01Protocol.parseNotificationFrames(data)
        if (frames.isEmpty()) {
            listener.onLog("PD-01 notify: ${data.toHex()}")
            return
        }

        frames.forEach { frame ->
            when (frame.command) {
                0xA3 -> {
                    // An all-zero payload counts as idle and is not logged.
                    val busy = frame.payload.any { it != 0.toByte() }
                    if (busy) {
                        listener.onLog("PD-01 busy/status: ${frame.raw.toHex()}")
                    }
                }

                0xA8 -> {
                    // A readable info payload is logged as text; an empty one is logged as raw
                    // hex.
                    val text = frame.payload.toString(Charsets.UTF_8).trim().ifEmpty { null }
                    listener.onLog("PD-01 info: ${text ?: frame.raw.toHex()}")
                }

                0xAE -> listener.onLog("PD-01 status update: ${frame.raw.toHex()}")
                0xBB -> listener.onLog("PD-01 handshake ok.")
                0xD3 -> listener.onLog("PD-01 meldet Papier- oder Klappenfehler: ${frame.raw.toHex()}")
            }
        }
    }

    /**
     * Runs on ACTION_DISCOVERY_FINISHED. It restarts only with more than 4 s left, and checks the
     * deadline again after 600 ms, since stopScan may have zeroed it meanwhile. With 10 s left the
     * restart comes at 600 ms; with 3 s left nothing happens.
     */
    private fun maybeRestartClassicDiscovery() {
        val currentAdapter = adapter ?: return
        val remaining = scanDeadlineElapsedRealtime - SystemClock.elapsedRealtime()
        if (remaining <= CLASSIC_RESCAN_GRACE_MS) {
            return
        }

        scope.launchMain {
            delay(CLASSIC_RESCAN_DELAY_MS)
            if (scanDeadlineElapsedRealtime <= SystemClock.elapsedRealtime()) {
                return@launchMain
            }
            if (!currentAdapter.isDiscovering) {
                listener.onLog("Restarting classic discovery for late advertisers...")
                startClassicDiscovery(currentAdapter)
            }
        }
    }

    /**
     * After the scope is cancelled, launchMain starts no more timers or classic restarts.
     */
    fun release() {
        stopScan()
        scope.cancel()
    }

    /**
     * Lowercase hex for logs, unlike the uppercase digits used for the handshake.
     */
    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it.toInt() and 0xff) }

    /**
     * Main.immediate runs the block at once when already on the main thread; timers and classic
     * restarts are launched through here.
     */
    private fun CoroutineScope.launchMain(block: suspend CoroutineScope.() -> Unit): Job =
        launch(Dispatchers.Main.immediate, block = block)
}
