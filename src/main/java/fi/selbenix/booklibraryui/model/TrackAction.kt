/*
 * Models a user action on a track: play it by Guid, optionally from a start position, or pick a
 * menu item.
 */
package fi.selbenix.booklibraryui.model

import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.common.Guid

sealed interface TrackAction {

    data class Play(
        val guid: Guid,
        @Suppress("Unused") val startPosition: Position? = null,
    ) : TrackAction

    data class MenuItemSelection(val menuItem: TrackMenuItem) : TrackAction
}
