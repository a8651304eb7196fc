package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.library.Book

/**
 * The host's say in opening a book: it may change the policy before the book opens, and hears when it
 * has opened. BookOpeningImpl lets everything pass.
 */
interface BookOpening {
    /** Called before book opens; continuePresentation must be called once with the policy to apply. */
    fun onWillOpenBook(book: Book, policy: BookOpeningPolicy, continuePresentation: (BookOpeningPolicy) -> Unit)

    /** Called once book has opened as type. */
    fun onDidOpenBook(book: Book, type: BookType)
}
