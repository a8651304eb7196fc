/*
 * Sync command that reports an audio position for the content with this UUID.
 */
package fi.selbenix.booklibraryui.position

import java.util.UUID

data class UpdateWithAudioPosition(val contentId: UUID, val audioPosition: AudioPosition) :
    PositionSyncCommand()
