/*
 * Passes a BookLibrary to BookLibraryController.observeBookLibrary and returns the result; other
 * argument types fail the cast.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.library.BookLibrary

class BookLibraryControllerExternalSyntheticLambda50 : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return BookLibraryController.observeBookLibrary(value as BookLibrary)
    }
}
