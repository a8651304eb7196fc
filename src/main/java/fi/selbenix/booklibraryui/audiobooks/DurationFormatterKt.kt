/*
 * Builds spoken remaining-time strings and converts between milliseconds and seconds.
 */
@file:JvmName("DurationFormatterKt")

package fi.selbenix.booklibraryui.audiobooks

import android.content.res.Resources

import fi.selbenix.booklibraryui.R

/**
 * The seconds are formatted by accessibilityFormatSeconds and placed into
 * audiobooksTotalTimeRemaining. The total variant below differs only in its string resource.
 */
fun DurationFormatter.accessibilityTimeRemaining(res: Resources, seconds: Int): String =
    res.getString(R.string.audiobooksTotalTimeRemaining, accessibilityFormatSeconds(res, seconds, false))

fun DurationFormatter.accessibilityTotalTimeRemaining(resources: Resources, totalTimeRemainingInSeconds: Int): String =
    resources.getString(R.string.booklibraryui_total_duration_left, accessibilityFormatSeconds(resources, totalTimeRemainingInSeconds, false))

/** Milliseconds as whole seconds, rounded down: 65_900 gives 65. */
internal fun Long.toSeconds(): Int = (this / 1000L).toInt()

/** Seconds as milliseconds: 15 gives 15_000. */
internal fun Int.toMilliseconds(): Long = this * 1000L
