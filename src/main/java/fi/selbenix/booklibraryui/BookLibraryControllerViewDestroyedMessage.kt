/*
 * Log message whose text is fetched from BookLibraryController.libraryLogMessage on each call.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.common.Log

class BookLibraryControllerViewDestroyedMessage : Log.LogMessage {
    override fun message(): String {
        return BookLibraryController.libraryLogMessage()
    }
}
