package de.sn42.printstar

import java.util.UUID

/**
 * The byte protocol a printer speaks; BlePrinterClient picks its print and notification path by
 * it.
 */
enum class PrinterProtocol {
    FUNNY_PRINT_LEGACY,
    PD01_FUN_PRINT,
}

/**
 * Tail shared by every UUID in the Bluetooth base range, 0000xxxx-0000-1000-8000-00805f9b34fb.
 */
private const val BASE_UUID_SUFFIX = "-0000-1000-8000-00805f9b34fb"

/**
 * Expands a 16-bit id into the Bluetooth base UUID, as BlePrinterClient.parseServiceUuids does for
 * advertised ids: 0xAE30 gives 0000ae30-0000-1000-8000-00805f9b34fb.
 */
private fun uuid16(shortId: Int): UUID = UUID.fromString("0000%04x$BASE_UUID_SUFFIX".format(shortId))

/**
 * One supported printer model: the GATT service and characteristics to use, the MTU to request,
 * and the advertised name prefixes that identify it when no known service is advertised.
 */
enum class PrinterProfile(
    val displayName: String,
    val shortLabel: String,
    val protocol: PrinterProtocol,
    val serviceUuid: UUID,
    val writeUuid: UUID,
    val notifyUuid: UUID,
    /**
     * Legacy 0x55 packets are 100 bytes and must fit into one write of MTU - 3 bytes.
     */
    val preferredMtu: Int,
    val namePrefixes: List<String>,
) {
    FUNNY_PRINT(
        displayName = "FunnyPrint (Legacy)",
        shortLabel = "FP",
        protocol = PrinterProtocol.FUNNY_PRINT_LEGACY,
        serviceUuid = uuid16(0xFF00),
        writeUuid = uuid16(0xFF02),
        notifyUuid = uuid16(0xFF01),
        preferredMtu = 247,
        namePrefixes = listOf("FunnyPrint", "FP-"),
    ),
    PD01(
        displayName = "PD-01 (Fun Print)",
        shortLabel = "PD01",
        protocol = PrinterProtocol.PD01_FUN_PRINT,
        serviceUuid = uuid16(0xAE30),
        writeUuid = uuid16(0xAE01),
        notifyUuid = uuid16(0xAE02),
        preferredMtu = 247,
        namePrefixes = listOf("PD01", "PD-01", "GB0", "GT01", "MX0"),
    ),
    ;

    companion object {
        val default: PrinterProfile = FUNNY_PRINT

        /**
         * An advertised service wins over the name, since names can be changed by the user; the
         * name prefixes are compared ignoring case. Returns null for any other device.
         */
        fun detect(name: String?, services: Set<UUID>): PrinterProfile? =
            entries.firstOrNull { it.serviceUuid in services }
                ?: name?.let { deviceName ->
                    entries.firstOrNull { profile ->
                        profile.namePrefixes.any { deviceName.startsWith(it, ignoreCase = true) }
                    }
                }
    }
}

/**
 * Short form for log and error messages: "AE30" for a UUID in the Bluetooth base range, else the
 * full UUID string.
 */
fun shortServiceId(uuid: UUID): String {
    val text = uuid.toString()
    return if (text.startsWith("0000") && text.endsWith(BASE_UUID_SUFFIX)) {
        text.substring(4, 8).uppercase()
    } else {
        text
    }
}
