/*
 * Sync command that carries a new user key.
 */
package fi.selbenix.booklibraryui.position

data class UpdateUser(val userKey: String) : PositionSyncCommand()
