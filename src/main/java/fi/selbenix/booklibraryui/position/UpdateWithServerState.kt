/*
 * Sync command that delivers server state together with its raw JSON, which may be null.
 */
package fi.selbenix.booklibraryui.position

data class UpdateWithServerState(val serverState: ServerState, val serverStateJson: String?) :
    PositionSyncCommand()
