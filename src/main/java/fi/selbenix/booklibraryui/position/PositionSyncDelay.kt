/*
 * Schedules one delayed upload-positions command on the current looper's handler, replacing any
 * pending one, and can cancel it.
 */
package fi.selbenix.booklibraryui.position

import fi.selbenix.common.reducerstore.Effect
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postAtTime

class PositionSyncDelay {
  private val handler = AndroidVersionUtils.currentLooperHandler()

  fun deschedule(): Effect<PositionSyncCommand> =
    Effect {
      handler.removeCallbacksAndMessages(this)
    }

  fun scheduleUploadPositions(
    lastUploadedAt: Long?,
    now: () -> Long,
  ): Effect<PositionSyncCommand> =
    Effect { send ->
      val currentTime = now()
      // Upload 30 seconds after the last upload, or right away if there was none
      val uploadAt =
        if (lastUploadedAt != null) {
          // For example, a last upload at 100000 schedules the upload at 130000.
          lastUploadedAt + 30000
        } else {
          currentTime
        }
      // Clearing the token first leaves at most one upload pending.
      handler.removeCallbacksAndMessages(this)
      handler.postAtTime(uploadAt, this) {
        send(UploadPositions)
      }
    }
}
