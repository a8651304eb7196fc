/*
 * Maps a BookLibrary through BookLibraryController.mapBookLibrary; an argument of any other type
 * fails the cast.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.library.BookLibrary

class BookLibraryControllerExternalSyntheticLambda27 : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return BookLibraryController.mapBookLibrary(value as BookLibrary)
    }
}
