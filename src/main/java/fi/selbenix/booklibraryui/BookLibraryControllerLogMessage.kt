/*
 * Log message whose text comes from BookLibraryController.logMessage each time message is called.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.common.Log

class BookLibraryControllerLogMessage : Log.LogMessage {
  override fun message(): String {
    return BookLibraryController.logMessage()
  }
}
