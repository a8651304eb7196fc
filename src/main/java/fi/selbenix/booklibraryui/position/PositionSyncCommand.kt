package fi.selbenix.booklibraryui.position

/**
 * Commands that PositionSyncReducerContext.reduce handles. The commands that carry data are the
 * data classes beside this file; the ones without data are the objects below.
 */
sealed class PositionSyncCommand

/** Loads the stored server state and asks the server for a user key. */
object LoadLocalStateAndRegisterUser : PositionSyncCommand()

/** Reads the positions of the current user from the server. */
object ReadFromServer : PositionSyncCommand()

/** Uploads the positions waiting for upload, or reads from the server when there are none. */
object UploadPositions : PositionSyncCommand()

/** Sent after a successful upload: drops the uploaded positions. */
object ClearUploadList : PositionSyncCommand()

/** Sent after a failed upload: keeps the positions for the next upload, which the next change schedules. */
object UploadFailed : PositionSyncCommand()

/** Forgets the user, its device keys and every stored position. */
object ClearUserState : PositionSyncCommand()
