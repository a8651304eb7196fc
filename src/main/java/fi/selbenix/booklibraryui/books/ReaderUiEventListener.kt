/*
 * Declares the callbacks the EPUB reader's interface raises, each with the activity and the book
 * it concerns. Orientation tags the presentation and layout-change events, and
 * ReaderUiEventMultiListener combines several implementations into one.
 */
package fi.selbenix.booklibraryui.books

import android.app.Activity

/**
 * Events of the EPUB reader's interface, for analytics, position sync and the book's completion.
 */
interface ReaderUiEventListener {
    enum class Orientation { PORTRAIT, LANDSCAPE }

    fun onPresented(activity: Activity, book: Book, contentSource: String, orientation: Orientation)

    fun onDismissed(activity: Activity, book: Book)

    /**
     * The page number comes with the total page count, so a listener can relate the page to the
     * book's length.
     */
    fun onNavigatedToPage(activity: Activity, book: Book, pageNumber: Int, totalPages: Int)

    fun onTocOpened(activity: Activity, book: Book)

    fun onTocClosed(activity: Activity, book: Book)

    fun onFontSizeChanged(activity: Activity, book: Book, fontSize: Int)

    fun onThemeChanged(activity: Activity, book: Book, themeName: String)

    fun onLayoutChanged(activity: Activity, book: Book, orientation: Orientation, widthInDpiPoints: Int, heightInDpiPoints: Int)
}
