/*
 * Speed option pairing an index, a numeric rate and its label.
 */
package fi.selbenix.booklibraryui.audiobooks

data class PlaybackSpeed(
    val ordinal: Int,
    val floatValue: Float,
    val stringValue: String,
)
