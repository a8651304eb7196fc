/*
 * Pairs a playback Position with a Long time value.
 */
package fi.selbenix.booklibraryui.audiobooks

public data class PositionAndTime(
    public val position: Position,
    public val time: Long,
)
