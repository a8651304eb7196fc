package fi.selbenix.booklibraryui.imageloading

import androidx.annotation.DrawableRes
import fi.selbenix.booklibraryui.R

/** Shown in place of a cover that has no image or fails to load. */
@JvmField
@DrawableRes
val FALLBACK_DEFAULT: Int = R.drawable.booklibraryui_missing_cover

/** Shown for a playlist that has no cover of its own. */
@JvmField
@DrawableRes
val FALLBACK_PLAYLIST: Int = R.drawable.booklibraryui_new_playlist_cover

/** value when it is a real (positive) size, else fallback; value again when there is no fallback. */
fun fallbackIfZeroOrNegative(value: Int, fallback: Int?): Int =
    if (value > 0) value else fallback ?: value
