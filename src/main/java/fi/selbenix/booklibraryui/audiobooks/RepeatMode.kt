/*
 * Repeat mode with its integer code for the media layer, its successor for a toggle button and its
 * label string.
 */
package fi.selbenix.booklibraryui.audiobooks

import androidx.annotation.StringRes
import fi.selbenix.booklibraryui.R

public enum class RepeatMode {
    Off,
    All,
    One;

    public companion object {
        /**
         * Maps 0 to Off, 1 to One and 2 to All; any other code throws IllegalStateException.
         */
        public fun fromMediaInt(mediaInt: Int): RepeatMode =
            when (mediaInt) {
                0 -> Off
                1 -> One
                2 -> All
                else -> throw IllegalStateException()
            }
    }

    /**
     * A toggle cycles Off, All, One, then Off again.
     */
    public fun nextMode(): RepeatMode = when (this) {
        Off -> All
        All -> One
        One -> Off
    }

    /**
     * Inverse of fromMediaInt; One is 1 and All is 2, not declaration order.
     */
    public fun mediaInt(): Int =
        when (this) {
            Off -> 0
            One -> 1
            All -> 2
        }

    @StringRes
    public fun stringId(): Int =
        when (this) {
            Off -> R.string.audiobooksRepeatOff
            All -> R.string.audiobooksRepeatAll
            One -> R.string.audiobooksRepeatOne
        }
}
