// Stand-in for the display-ad SDK's VAST time offset parsing (no registry serves the SDK), written
// from its caller: a skip offset is either a percentage ("25%") or an HH:MM:SS[.mmm] duration.
package com.callara.displaysdk.coresdkdisplay.vast

object SCSVastUtil {
    /** The percentage of "NN%" (0 to 100), or -1 when the offset is not a percentage. */
    @JvmStatic
    fun parsePercentageTimeOffset(offset: String): Int {
        val value = offset.trim()
        if (!value.endsWith("%")) return -1
        val percent = value.dropLast(1).trim().toFloatOrNull() ?: return -1
        return if (percent in 0f..100f) percent.toInt() else -1
    }

    /** The seconds of "HH:MM:SS" or "HH:MM:SS.mmm" (rounded down), or -1 when the offset is not a duration. */
    @JvmStatic
    fun parseDurationTimeOffset(offset: String): Int {
        val parts = offset.trim().split(":")
        if (parts.size != 3) return -1
        val hours = parts[0].toIntOrNull() ?: return -1
        val minutes = parts[1].toIntOrNull() ?: return -1
        val seconds = parts[2].toFloatOrNull() ?: return -1
        if (hours < 0 || minutes !in 0..59 || seconds < 0f || seconds >= 60f) return -1
        return hours * 3600 + minutes * 60 + seconds.toInt()
    }
}
