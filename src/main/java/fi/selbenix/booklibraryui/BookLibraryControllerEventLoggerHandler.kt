/*
 * Callback that passes a received event logger, which may be null, to
 * BookLibraryController.withEventLogger.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.common.analytics.LibraryEventLogger

class BookLibraryControllerEventLoggerHandler : Function1<LibraryEventLogger?, Any?> {
  override fun invoke(it: LibraryEventLogger?): Any? {
    return BookLibraryController.withEventLogger(it)
  }
}
