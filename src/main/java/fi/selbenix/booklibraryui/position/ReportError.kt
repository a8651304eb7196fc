/*
 * Sync command holding a Throwable, a PositionSyncCommand subclass carrying only the error.
 */
package fi.selbenix.booklibraryui.position

data class ReportError(val error: Throwable) : PositionSyncCommand()
