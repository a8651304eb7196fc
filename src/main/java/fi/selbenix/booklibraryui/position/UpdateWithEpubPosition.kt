/*
 * Sync command that reports an EPUB position for one content UUID.
 */
package fi.selbenix.booklibraryui.position

import java.util.UUID

data class UpdateWithEpubPosition(val contentId: UUID, val epubPosition: EpubPosition) :
    PositionSyncCommand()
