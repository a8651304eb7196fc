/*
 * Holds saved and synced candidate positions, each with an elapsed value.
 */
package fi.selbenix.booklibraryui.audiobooks

public data class PositionChoicePrompt(
    val saved: Position,
    val savedElapsed: Long,
    val synced: Position,
    val syncedElapsed: Long,
)
