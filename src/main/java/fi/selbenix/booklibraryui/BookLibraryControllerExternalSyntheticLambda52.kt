/*
 * Forwards a List to BookLibraryController.processList and returns its result.
 */
package fi.selbenix.booklibraryui

class BookLibraryControllerExternalSyntheticLambda52 : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return BookLibraryController.processList(value as List<*>)
    }
}
