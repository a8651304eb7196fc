/*
 * Sync command that carries a new device key.
 */
package fi.selbenix.booklibraryui.position

data class UpdateDevice(val deviceKey: String) : PositionSyncCommand()
