package gb

import java.io.File
import java.io.FileFilter

/** The device's performance level (0 low to 2 high), probed once by the detail screens. */
object DevicePerformance {
    @JvmField var initialized = false
    @JvmField var level = -1

    /** cpu0, cpu1, ... folders of /sys/devices/system/cpu. */
    @JvmField val cpuFilter = FileFilter { it.name.matches(Regex("cpu[0-9]+")) }

    /** The core count of a range file such as "0-7", or -1 when it can't be read. */
    @JvmStatic
    fun readCoreCount(path: String): Int = try {
        val text = File(path).readText().trim()
        if (text.startsWith("0-")) text.substring(2).toInt() + 1 else -1
    } catch (e: Exception) {
        -1
    }

    /** The number that follows [index] in [buffer] (after a colon and spaces), or -1. */
    @JvmStatic
    fun parseNumberAt(index: Int, buffer: ByteArray): Int {
        var i = index
        while (i < buffer.size && buffer[i].toInt() != '\n'.code) {
            if (Character.isDigit(buffer[i].toInt())) {
                var end = i
                while (end < buffer.size && Character.isDigit(buffer[end].toInt())) end++
                return String(buffer, i, end - i).toInt()
            }
            i++
        }
        return -1
    }
}
