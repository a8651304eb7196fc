/*
 * Log message whose text is fetched from BookLibraryController.controllerLogMessage on each call.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.common.Log

class BookLibraryControllerConfigAppliedMessage : Log.LogMessage {
    override fun message(): String {
        return BookLibraryController.controllerLogMessage()
    }
}
