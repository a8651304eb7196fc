/*
 * Lists the menu commands a track offers, each naming its track by Guid; MarkAsCompleted also
 * carries an isCompleted flag.
 */
package fi.selbenix.booklibraryui.model

import fi.selbenix.common.Guid

sealed interface TrackMenuItem {
    data class AddToPlaylist(val guid: Guid) : TrackMenuItem
    data class RemoveFromPlaylist(val guid: Guid) : TrackMenuItem
    data class MarkAsCompleted(val guid: Guid, val isCompleted: Boolean) : TrackMenuItem
    data class OpenDetailView(val guid: Guid) : TrackMenuItem
}
