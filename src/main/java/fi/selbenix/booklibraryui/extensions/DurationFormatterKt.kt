/*
 * Turns a duration in seconds into display text, using resource separators when a Context is
 * available and the formatter's defaults otherwise.
 */
package fi.selbenix.booklibraryui.extensions

import android.content.Context
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.DurationFormatter

/**
 * Null or zero gives an empty string; with a Context, seconds appear only below 3600, so 3599
 * shows them and 3600 omits them.
 */
fun formatDuration(durationFormatter: DurationFormatter, context: Context?, duration: Int?): String =
    if (duration == null || duration == 0) {
        ""
    } else {
        if (context != null) {
            durationFormatter.formatSeconds(
                duration,
                hoursSeparator = context.getString(R.string.booklibraryui_hours_separator),
                minutesSeparator = context.getString(R.string.booklibraryui_minutes_separator),
                secondsSuffix = context.getString(R.string.booklibraryui_seconds_suffix),
                includeSeconds = duration < 3600,
            )
        } else {
            durationFormatter.formatSeconds(duration)
        }
    }
