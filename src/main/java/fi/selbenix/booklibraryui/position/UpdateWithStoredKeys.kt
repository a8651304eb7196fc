/*
 * Sync command that supplies device keys read from storage.
 */
package fi.selbenix.booklibraryui.position

data class UpdateWithStoredKeys(val deviceKeys: Map<String, String>) : PositionSyncCommand()
