/*
 * Tracks reading progress for the one edition currently open and turns the reader's analytics
 * events into book events and page-display events. onDidOpenEdition must run first: it sets the
 * active book and a fresh State keyed by the book's guid. onAnalyticsEvent drops any event whose
 * IssueGuid differs from the active edition's uuid. Navigation events update that State, send a
 * page display through the ad manager on a one-page forward step, and emit the book guid on
 * didCompleteEdition at the last page. Destroying the reading activity clears the active book and
 * its State.
 */
package fi.selbenix.booklibraryui.analytics

import fi.selbenix.ads.AdManager
import fi.selbenix.ads.InternalAccessor
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper
import fi.selbenix.common.rx.optionalSubscribeBy
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.editions.AnalyticsEvent
import fi.selbenix.editions.AnalyticsEventId
import fi.selbenix.editions.AnalyticsListener
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject

class EditionsEventLogger(private val adManager: AdManager) : AnalyticsListener {
    /**
     * Page number and count from the last navigation event; -1 means not yet received or not
     * parseable as an Int.
     */
    data class State(
        var currentPageNumber: Int = -1,
        var currentPageCount: Int = -1,
    ) {
        val hasCurrentPage: Boolean
            get() = currentPageNumber != -1 && currentPageCount != -1
    }

    private val bookEventLogger: ProviderSingleOptionalWrapper<BookEventLogger> = Provider.bookEventLogger
    private var activeBook: BookLibraryEntry? = null
    private val states: MutableMap<Guid, State> = mutableMapOf()
    private val didCompleteEditionSubject = PublishSubject.create<Guid>()
    val didCompleteEdition: Observable<Guid> = didCompleteEditionSubject

    /**
     * Copied into each page display event after guid and pages, so a key named guid or pages here
     * replaces those values.
     */
    var extraAttributes: Map<String, Any>? = null

    private fun logPageDisplayEvent(
        bookLibraryEntry: BookLibraryEntry,
        totalPages: Int,
    ) {
        // Any exception while building or sending the event is logged and reported instead of
        // reaching onAnalyticsEvent.
        try {
            val categories = JSONArray().apply {
                put("edition")
                put("page")
                put("display")
            }
            val attributes = JSONObject().apply {
                put("guid", bookLibraryEntry.guid.toString())
                put("pages", totalPages)
                extraAttributes?.let {
                    for (key in it.keys) {
                        put(key, it[key])
                    }
                }
            }

            InternalAccessor.addAnalyticsEventInternal(adManager, "book", categories, attributes)
        } catch (e: Exception) {
            Log.error("Cannot log page display event", e)
            RichieErrorReporting.sendErrorReport(e)
        }
    }

    // Runs the statement once the book event logger is available
    private fun logger(statement: (bookEventLogger: BookEventLogger) -> Unit) =
        bookEventLogger.single.optionalSubscribeBy { statement(it) }

    override fun onAnalyticsEvent(event: AnalyticsEvent) {
        // Local copy keeps the smart cast and keeps the book available after the destroy branch
        // clears the field.
        val activeBook = activeBook
        if (activeBook == null) {
            Log.warn { "Event for book that's not active: $event" }
            return
        }

        val eventUuid = event.parameters["IssueGuid"] as String?
        if (eventUuid == null) {
            Log.warn { "No UUID found in event: $event" }
            return
        }

        val editionUuid = activeBook.edition?.uuid?.toString()
        if (editionUuid == null) {
            Log.warn { "No edition UUID found in book: ${activeBook.guid}" }
            return
        }

        if (eventUuid != editionUuid) {
            Log.warn { "UUIDs don't match. Got '$eventUuid', expected '$editionUuid'" }
            return
        }

        val eventName = event.name
        when (eventName) {
            AnalyticsEventId.EVENT_DID_NAVIGATE_TO_PAGE -> {
                val currentPage = event.parameters["IssuePageNumber"] as String?
                if (currentPage == null) {
                    Log.warn { "Page number not received: $event" }
                    return
                }

                val totalPages = event.parameters["IssuePageCount"] as String?
                if (totalPages == null) {
                    Log.warn { "Page count not received: $event" }
                    return
                }

                // The page strings are compared as text, so "20" of "20" counts as the last page.
                // Completion is emitted before the State check, so it fires even when no State
                // exists.
                val isLastPage = currentPage == totalPages
                if (isLastPage) {
                    didCompleteEditionSubject.onNext(activeBook.guid)
                }

                logger {
                    it.logEvent(
                        "Did change book page",
                        activeBook.guid,
                        BookType.Text.Edition,
                        mapOf("BookCurrentPage" to currentPage, "BookTotalPages" to totalPages),
                    )
                }

                // A State exists only between onDidOpenEdition and the destroy event for this
                // guid.
                val previousState = states[activeBook.guid]

                if (previousState == null) {
                    val errorMessage = "No state available for GUID on navigation event: ${activeBook.guid}"
                    Log.warn(errorMessage)
                    RichieErrorReporting.sendErrorReport("No state available on navigation event", "Extra info", Collections.singletonMap("GUID", activeBook.guid.toString()))
                    return
                }

                // A non-numeric value becomes -1, which makes hasCurrentPage false, so the next
                // navigation cannot count as a page display.
                val newPageNumber = try {
                    currentPage.toInt()
                } catch (e: Throwable) {
                    Log.warn(e)
                    null
                } ?: -1
                val newPageCount = try {
                    totalPages.toInt()
                } catch (e: Throwable) {
                    Log.warn(e)
                    null
                } ?: -1

                // Example: a stored page 4 of 20 followed by 5 of 20 logs a display with 20 pages.
                // Moving from 4 to 6, back to 3, or to 5 of 21 logs nothing.
                if (
                    previousState.hasCurrentPage &&
                    previousState.currentPageCount == newPageCount &&
                    previousState.currentPageNumber + 1 == newPageNumber
                ) {
                    // Only a forward step of one page within the same page count counts as a page display
                    logPageDisplayEvent(activeBook, newPageCount)
                }

                // Stored whether or not a display was logged, so the next step is measured from
                // this page.
                previousState.currentPageNumber = newPageNumber
                previousState.currentPageCount = newPageCount
            }
            AnalyticsEventId.EVENT_DID_DESTROY_READING_ACTIVITY -> {
                logger {
                    it.logEvent("Did end reading book", activeBook.guid, BookType.Text.Edition)
                }
                // Only the field is cleared here; the local copy still supplies the guid for
                // removing its State.
                this.activeBook = null
                states.remove(activeBook.guid)
            }
            else -> Log.verbose { "Unhandled event: $event" }
        }
    }

    // ----------------------------------------------------------------------------
    // region Internal
    // ----------------------------------------------------------------------------

    internal fun onDidOpenEdition(activeBook: BookLibraryEntry) {
        // Without an edition, the previous active book and states are left unchanged.
        if (activeBook.edition != null) {
            this.activeBook = activeBook
            // Replaces any earlier State for this guid, so reopening a book restarts progress
            // tracking.
            states[activeBook.guid] = State()
            logger {
                it.logEvent("Did start reading book", activeBook.guid, BookType.Text.Edition)
            }
        } else {
            Log.warn { "Book does not contain edition." }
        }
    }

    // endregion Internal
}
