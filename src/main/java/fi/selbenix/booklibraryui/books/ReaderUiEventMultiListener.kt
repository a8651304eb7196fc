/*
 * Fans every reader interface event out to a set of listeners, so the reader needs to hold only
 * one listener. A LinkedHashSet keeps the order of adding and ignores a listener added twice, so
 * each listener gets an event once. Every event goes through postEvent, which iterates a snapshot
 * of the set. setAnalyticsExtraAttributes reaches only the BillingAnalyticsLogger members of the
 * set.
 */
package fi.selbenix.booklibraryui.books

import android.app.Activity

/**
 * Forwards each reader interface event to every added listener, in the order they were added.
 */
class ReaderUiEventMultiListener : ReaderUiEventListener {
    /**
     * Adding a listener that is already present leaves its place in the order unchanged.
     */
    private val listeners = LinkedHashSet<ReaderUiEventListener>()

    /** Dispatches over a copy, so a listener may add or remove listeners while it runs. */
    private fun postEvent(body: (ReaderUiEventListener) -> Unit) {
        // A listener removed while an event is being dispatched still receives that event; one
        // added during dispatch first hears the next event.
        listeners.toSet().forEach(body)
    }

    fun addListener(listener: ReaderUiEventListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: ReaderUiEventListener) {
        // Removing a listener that is not in the set does nothing.
        listeners.remove(listener)
    }

    /** Only BillingAnalyticsLogger listeners take extra attributes. */
    fun setAnalyticsExtraAttributes(extraAttributes: Map<String, Any?>?) {
        // Also iterates a copy, like postEvent; a null map is handed on as it is.
        listeners.toSet().filterIsInstance<BillingAnalyticsLogger>().forEach {
            it.setExtraAttributes(extraAttributes)
        }
    }

    override fun onPresented(activity: Activity, book: Book, contentSource: String, orientation: ReaderUiEventListener.Orientation) =
        postEvent { it.onPresented(activity, book, contentSource, orientation) }

    override fun onDismissed(activity: Activity, book: Book) = postEvent { it.onDismissed(activity, book) }

    override fun onNavigatedToPage(activity: Activity, book: Book, pageNumber: Int, totalPages: Int) =
        postEvent { it.onNavigatedToPage(activity, book, pageNumber, totalPages) }

    override fun onTocOpened(activity: Activity, book: Book) = postEvent { it.onTocOpened(activity, book) }

    override fun onTocClosed(activity: Activity, book: Book) = postEvent { it.onTocClosed(activity, book) }

    override fun onFontSizeChanged(activity: Activity, book: Book, fontSize: Int) =
        postEvent { it.onFontSizeChanged(activity, book, fontSize) }

    override fun onThemeChanged(activity: Activity, book: Book, themeName: String) =
        postEvent { it.onThemeChanged(activity, book, themeName) }

    override fun onLayoutChanged(activity: Activity, book: Book, orientation: ReaderUiEventListener.Orientation, widthInDpiPoints: Int, heightInDpiPoints: Int) =
        postEvent { it.onLayoutChanged(activity, book, orientation, widthInDpiPoints, heightInDpiPoints) }
}
