/*
 * Turns a count of seconds into a spoken-style duration made from plural resources, or into a
 * compact clock string with its own separators and padding. Both functions split the input into
 * hours, leftover minutes and leftover seconds in the same way.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.res.Resources

import fi.selbenix.booklibraryui.R

object DurationFormatter {
    fun accessibilityFormatSeconds(resources: Resources, seconds: Int, includeSeconds: Boolean = true): String {
        // Example 3725: minutes 62, hours 1, minutesRemainder 2, secondsRemainder 3725 - 120 -
        // 3600 = 5.
        val minutes = seconds / 60
        val hours = minutes / 60
        val minutesRemainder = minutes - hours * 60
        val secondsRemainder = seconds - minutesRemainder * 60 - hours * 3600

        val hoursFormatted = if (hours > 0) {
            resources.getQuantityString(R.plurals.booklibraryui_duration_hours, hours, hours)
        } else {
            ""
        }
        val minutesFormatted = if (minutesRemainder > 0) {
            resources.getQuantityString(R.plurals.booklibraryui_duration_minutes, minutesRemainder, minutesRemainder)
        } else {
            ""
        }
        val secondsFormatted =
            if (includeSeconds && secondsRemainder > 0) {
                resources.getQuantityString(R.plurals.booklibraryui_duration_seconds, secondsRemainder, secondsRemainder)
            } else {
                ""
            }
        // Zero parts become empty and are filtered out, so 3605 joins only the hour and second
        // phrases, and 0 gives an empty string.
        return listOf(hoursFormatted, minutesFormatted, secondsFormatted).filter { !it.isBlank() }.joinToString(", ")
    }

    fun formatSeconds(
        seconds: Int,
        hoursSeparator: String = ":",
        minutesSeparator: String = ":",
        padMinutes: Boolean = true,
        secondsSuffix: String = "",
        includeSeconds: Boolean = true,
        padSeconds: Boolean = true
    ): String {
        val minutes = seconds / 60
        val hours = minutes / 60
        val minutesRemainder = minutes - hours * 60
        val secondsRemainder = seconds - minutesRemainder * 60 - hours * 3600

        // Seconds get a leading zero only below 10 with padSeconds, so 5 becomes "05" but 12 stays
        // "12".
        val secondsFormatted =
            if (includeSeconds) {
                if (secondsRemainder < 10 && padSeconds) {
                    "0$secondsRemainder$secondsSuffix"
                } else {
                    "$secondsRemainder$secondsSuffix"
                }
            } else {
                ""
            }

        // Without hours the minutes are never padded, so 125 gives "2:05", while 3725 gives
        // "1:02:05" with padded minutes.
        return if (hours == 0) {
            "$minutesRemainder$minutesSeparator$secondsFormatted"
        } else {
            val formattedMinutesRemainder =
                if (minutesRemainder < 10 && padMinutes) {
                    "0$minutesRemainder"
                } else {
                    "$minutesRemainder"
                }
            "$hours$hoursSeparator$formattedMinutesRemainder$minutesSeparator$secondsFormatted"
        }
    }
}
