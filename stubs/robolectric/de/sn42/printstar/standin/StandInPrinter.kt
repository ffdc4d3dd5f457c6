/*
 * A stand-in BLE label printer for Robolectric runs, not the real device: it plugs into
 * Robolectric's Bluetooth shadows, so BlePrinterClient scans, connects and prints against it
 * unchanged. It answers both printer protocols from what it receives and decodes the rows of each
 * finished job into a bitmap.
 */
@file:Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")

package de.sn42.printstar.standin

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import de.sn42.printstar.PrinterProfile
import de.sn42.printstar.PrinterProtocol
import de.sn42.printstar.shortServiceId
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import org.robolectric.Shadows.shadowOf

class StandInPrinter(val profile: PrinterProfile, val name: String, val address: String) {
    companion object {
        private const val WIDTH_DOTS = 384
        private const val ROW_BYTES = WIDTH_DOTS / 8
        /** The status Android reports when a device does not answer a connect. */
        private const val GATT_ERROR = 133
        /** The status Android reports when a connected device stops answering. */
        private const val SUPERVISION_TIMEOUT = 8
        private val CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    /** False once the printer is gone: a connect then fails with status 133. */
    var inRange = true
    /**
     * False: the advertisement carries only the name, so no profile is detected from a service.
     */
    var advertisesService = true
    /** Legacy only: drops one packet halfway through a job and asks for it again with 0x05. */
    var askResendOnce = false
    /** Legacy only: added to the packet count reported in 0x06. */
    var endCountDelta = 0
    /** Legacy only: flips every CRC byte of the handshake reply. */
    var corruptHandshake = false

    private val receivedWrites = mutableListOf<ByteArray>()
    private val protocolErrors = mutableListOf<String>()
    private val finishedJobs = mutableListOf<Bitmap>()

    /** Every write to the write characteristic, in order. */
    val writes: List<ByteArray> get() = receivedWrites
    /** Frames or packets the printer could not accept. */
    val errors: List<String> get() = protocolErrors
    /** One bitmap per completed job, 384 dots wide, black dots on white. */
    val jobs: List<Bitmap> get() = finishedJobs

    private val mac = address.split(":").map { it.toInt(16).toByte() }.toByteArray()
    private var gatt: BluetoothGatt? = null
    private var notifyCharacteristic: BluetoothGattCharacteristic? = null

    private var handshakeRandom = ByteArray(10)
    private var packets = arrayOfNulls<ByteArray>(0)
    private val rows = ByteArrayOutputStream()

    /**
     * Advertises the name and the profile's 16-bit service, both to scans started later and to
     * scans already running, and answers the next connect to this address.
     */
    fun placeInRange(context: Context) {
        val adapter = context.getSystemService(BluetoothManager::class.java).adapter
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(name)
        val nameBytes = name.toByteArray()
        val service = shortServiceId(profile.serviceUuid).toInt(16)
        val serviceList = byteArrayOf(0x03, 0x03, service.toByte(), (service shr 8).toByte())
        val advertisement = byteArrayOf((nameBytes.size + 1).toByte(), 0x09) + nameBytes +
            (if (advertisesService) serviceList else byteArrayOf())
        val result = ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50, 0)
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        scanner.addScanResult(result)
        scanner.scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        shadowOf(device).setGattConnectionInterceptor(::accept)
    }

    /** Powers the printer off while connected: the link drops with a supervision timeout. */
    fun powerOff() {
        inRange = false
        gatt?.let { shadowOf(it).gattCallback.onConnectionStateChange(it, SUPERVISION_TIMEOUT, BluetoothProfile.STATE_DISCONNECTED) }
    }

    fun savePng(job: Int, file: File) {
        file.outputStream().use { jobs[job].compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun accept(newGatt: BluetoothGatt) {
        val shadow = shadowOf(newGatt)
        val app = shadow.gattCallback
        if (!inRange) {
            app.onConnectionStateChange(newGatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED)
            return
        }

        val service = BluetoothGattService(profile.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val write = BluetoothGattCharacteristic(
            profile.writeUuid,
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_WRITE,
        )
        val notify = BluetoothGattCharacteristic(profile.notifyUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        notify.addDescriptor(BluetoothGattDescriptor(CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(write)
        service.addCharacteristic(notify)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)

        gatt = newGatt
        notifyCharacteristic = notify
        shadow.setGattCallback(Relay(app))
        shadow.notifyConnection(address)
    }

    private fun onWrite(data: ByteArray) {
        receivedWrites += data
        when (profile.protocol) {
            PrinterProtocol.FUNNY_PRINT_LEGACY -> onLegacyWrite(data)
            PrinterProtocol.PD01_FUN_PRINT -> onPd01Write(data)
        }
    }

    private fun onLegacyWrite(data: ByteArray) {
        if (data[0] == 0x55.toByte()) {
            onLegacyPacket(data)
            return
        }
        if (data.size != 12 || data[0] != 0x5A.toByte()) {
            protocolErrors += "Unknown legacy command ${data.toHex()}"
            return
        }

        when (data[1].toInt()) {
            0x01 -> notify(byteArrayOf(0x5A, 0x01, 0x00, 0x00) + mac + ByteArray(2))
            0x0A -> {
                handshakeRandom = data.copyOfRange(2, 12)
                val flip = if (corruptHandshake) 0xFF else 0
                notify(byteArrayOf(0x5A, 0x0A) + ByteArray(10) { (crc16(handshakeRandom[it]) xor flip).toByte() })
            }

            0x0B -> {
                val expected = ByteArray(10) { (crc16(handshakeRandom[it]) shr 8).toByte() }
                val result: Byte = if (data.copyOfRange(2, 12).contentEquals(expected)) 0 else 2
                notify(byteArrayOf(0x5A, 0x0B, result) + ByteArray(9))
            }

            0x04 -> when {
                data[4].toInt() == 0 -> {
                    packets = arrayOfNulls(readUInt16Be(data, 2))
                    notify(data.copyOf())
                }

                packets.isEmpty() || packets.any { it == null } -> protocolErrors += "Final ack without a complete job."
                else -> {
                    finishJob(packets.fold(ByteArray(0)) { all, payload -> all + payload!! })
                    packets = arrayOfNulls(0)
                }
            }
        }
    }

    /**
     * Stores the 96 payload bytes by packet index; the last index triggers the 0x06 end report
     * with the number of packets held.
     */
    private fun onLegacyPacket(data: ByteArray) {
        val index = readUInt16Be(data, 1)
        if (data.size != 100 || index >= packets.size) {
            protocolErrors += "Unexpected packet $index of ${packets.size} (${data.size} bytes)."
            return
        }
        if (askResendOnce && index == packets.size / 2) {
            // The packet counts as lost; 0x05 carries its one-based number.
            askResendOnce = false
            notify(byteArrayOf(0x5A, 0x05, ((index + 1) shr 8).toByte(), (index + 1).toByte()) + ByteArray(8))
            return
        }

        packets[index] = data.copyOfRange(3, 99)
        if (index == packets.size - 1) {
            val received = packets.count { it != null }
            val reported = received + endCountDelta
            notify(byteArrayOf(0x5A, 0x06, (reported shr 8).toByte(), reported.toByte(), received.toByte()) + ByteArray(7))
        }
    }

    private fun onPd01Write(data: ByteArray) {
        val length = if (data.size >= 8) (data[4].toInt() and 0xFF) or ((data[5].toInt() and 0xFF) shl 8) else -1
        val payload = if (length >= 0 && data.size == length + 8) data.copyOfRange(6, 6 + length) else null
        if (payload == null || data[0] != 0x51.toByte() || data[1] != 0x78.toByte() ||
            data[data.size - 2] != crc8(payload) || data.last() != 0xFF.toByte()
        ) {
            protocolErrors += "Bad PD-01 frame ${data.toHex()}"
            return
        }

        when (data[2].toInt() and 0xFF) {
            0xA8 -> notify(pd01Frame(0xA8, "$name FW 1.0".toByteArray()))
            0xA3 -> notify(pd01Frame(0xA3, ByteArray(2)))
            0xA2 -> if (payload.size == ROW_BYTES) rows.write(payload) else protocolErrors += "Row of ${payload.size} bytes."
            // The lattice start comes before any row; a lattice with rows in it ends the job.
            0xA6 -> if (rows.size() > 0) {
                finishJob(rows.toByteArray())
                rows.reset()
            }
        }
    }

    private fun finishJob(packedRows: ByteArray) {
        val height = packedRows.size / ROW_BYTES
        val pixels = IntArray(WIDTH_DOTS * height) { dot ->
            val byte = packedRows[(dot / WIDTH_DOTS) * ROW_BYTES + (dot % WIDTH_DOTS) / 8].toInt()
            if ((byte shr (7 - dot % 8)) and 1 == 1) Color.BLACK else Color.WHITE
        }
        finishedJobs += Bitmap.createBitmap(pixels, WIDTH_DOTS, height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Sends a reply the way the platform delivers a notification; the relay hands it to the app.
     */
    private fun notify(reply: ByteArray) {
        val characteristic = notifyCharacteristic ?: return
        characteristic.value = reply
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt!!, characteristic, reply)
    }

    private fun pd01Frame(command: Int, payload: ByteArray): ByteArray =
        byteArrayOf(0x51, 0x78, command.toByte(), 0, payload.size.toByte(), (payload.size shr 8).toByte()) +
            payload + byteArrayOf(crc8(payload), 0xFF.toByte())

    /** CRC16-XMODEM (polynomial 0x1021, initial value 0) of the random byte followed by the MAC. */
    private fun crc16(randomByte: Byte): Int {
        var crc = 0
        for (byte in byteArrayOf(randomByte) + mac) {
            crc = crc xor ((byte.toInt() and 0xFF) shl 8)
            repeat(8) { crc = if ((crc and 0x8000) != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
        }
        return crc and 0xFFFF
    }

    /** CRC-8, polynomial 0x07, initial value 0, over a PD-01 payload. */
    private fun crc8(data: ByteArray): Byte {
        var crc = 0
        for (byte in data) {
            crc = crc xor (byte.toInt() and 0xFF)
            repeat(8) { crc = if ((crc and 0x80) != 0) ((crc shl 1) xor 0x07) and 0xFF else (crc shl 1) and 0xFF }
        }
        return crc.toByte()
    }

    private fun readUInt16Be(data: ByteArray, offset: Int): Int =
        ((data[offset].toInt() and 0xFF) shl 8) or (data[offset + 1].toInt() and 0xFF)

    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it.toInt() and 0xFF) }

    /**
     * Stands between the platform and the app's callback: hands every callback on unchanged and
     * passes each write to the printer once the app has seen it complete.
     */
    private inner class Relay(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val data = characteristic.value.copyOf()
            app.onCharacteristicWrite(gatt, characteristic, status)
            if (status == BluetoothGatt.GATT_SUCCESS && characteristic.uuid == profile.writeUuid) {
                onWrite(data)
            }
        }

        override fun onPhyUpdate(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) = app.onPhyUpdate(gatt, txPhy, rxPhy, status)
        override fun onPhyRead(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) = app.onPhyRead(gatt, txPhy, rxPhy, status)
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
            app.onConnectionStateChange(gatt, status, newState)
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) =
            app.onCharacteristicRead(gatt, characteristic, status)
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
            app.onCharacteristicRead(gatt, characteristic, value, status)
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) =
            app.onCharacteristicChanged(gatt, characteristic)
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) =
            app.onCharacteristicChanged(gatt, characteristic, value)
        override fun onDescriptorRead(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
            app.onDescriptorRead(gatt, descriptor, status)
        override fun onDescriptorRead(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int, value: ByteArray) =
            app.onDescriptorRead(gatt, descriptor, status, value)
        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
            app.onDescriptorWrite(gatt, descriptor, status)
        override fun onReliableWriteCompleted(gatt: BluetoothGatt, status: Int) = app.onReliableWriteCompleted(gatt, status)
        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) = app.onReadRemoteRssi(gatt, rssi, status)
        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(gatt, mtu, status)
        override fun onServiceChanged(gatt: BluetoothGatt) = app.onServiceChanged(gatt)
    }
}
