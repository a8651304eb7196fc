/*
 * Passes a LibraryEventLogger to BookLibraryController.logLibraryEvent and returns that call's
 * result.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.common.analytics.LibraryEventLogger

class BookLibraryControllerExternalSyntheticLambda44 : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return BookLibraryController.logLibraryEvent(value as LibraryEventLogger)
    }
}
