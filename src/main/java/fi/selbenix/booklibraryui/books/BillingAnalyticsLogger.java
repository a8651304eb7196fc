/*
 * Emits a "book" analytics event with action ["page", "display"] through AdManager whenever
 * reading advances exactly one page with an unchanged page count. Per-book page state sits in a
 * map keyed by the book's GUID: onPresented must create it before navigation counts,
 * onNavigatedToPage and onLayoutChanged update it, and onDismissed removes it. Extra attributes
 * set from outside are merged into each event's details.
 */
package fi.selbenix.booklibraryui.books;

import android.app.Activity;

import fi.selbenix.ads.AdManager;
import fi.selbenix.ads.InternalAccessor;
import fi.selbenix.common.Guid;
import fi.selbenix.common.Log;
import fi.selbenix.common.utils.RichieErrorReporting;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class BillingAnalyticsLogger implements ReaderUiEventListener {

    private final HashMap<Guid, BookState> mStates;
    private final AdManager mAdManager;
    private UUID mCurrentActivityId;
    private Map<String, Object> mExtraAttributes;

    /**
     * Last seen page and page count for one book; -1 in either field means no page recorded yet.
     */
    static class BookState {
        int currentPageNumber;
        int currentPageCount;

        public BookState() {
            currentPageNumber = -1;
            currentPageCount = -1;
        }

        public boolean hasCurrentPage() {
            return currentPageNumber != -1 && currentPageCount != -1;
        }
    }

    public BillingAnalyticsLogger(final AdManager adManager) {
        mAdManager = adManager;
        mStates = new HashMap<>();
    }

    /**
     * Any Exception from building the JSON or sending the event is logged and reported, not
     * rethrown.
     */
    private void logPageDisplayEvent(Book book, int pages) {
        try {
            JSONArray action = new JSONArray();
            action.put("page");
            action.put("display");

            JSONObject details = new JSONObject();
            details.put("guid", book.getGuid().toString());
            details.put("pages", pages);

            // Read once into a local so the null check and the copy loop see the same map.
            Map<String, Object> ea = mExtraAttributes;
            if(ea != null) {
                Iterator<String> keys = ea.keySet().iterator();
                while (keys.hasNext()) {
                    String k = keys.next();
                    // Copied after guid and pages, so an extra key named guid or pages replaces
                    // those values.
                    details.put(k, ea.get(k));
                }
            }

            InternalAccessor.addAnalyticsEventInternal(mAdManager, "book", action, details);

        } catch (Exception e) {
            Log.error("Cannot log page display event", e);
            RichieErrorReporting.INSTANCE.sendErrorReport(e);
        }
    }

    @Override
    public void onFontSizeChanged(Activity activity, Book book, int currentPageNumber) {

    }

    @Override
    public void onPresented(Activity activity, Book book, String initialPage, Orientation orientation) {
        // A fresh state replaces any earlier one for the GUID, so the next page event only records
        // a baseline.
        mStates.put(book.getGuid(), new BookState());
        if (activity instanceof ReadingActivity) {
            mCurrentActivityId = ((ReadingActivity)activity).activityId;
        }
    }

    @Override
    public void onTocOpened(Activity activity, Book book) {

    }

    @Override
    public void onTocClosed(Activity activity, Book book) {

    }

    @Override
    public void onThemeChanged(Activity activity, Book book, String theme) {

    }

    @Override
    public void onNavigatedToPage(Activity activity, Book book, int currentPageNumber, int totalPageCount) {
        if (activity instanceof ReadingActivity) {
            ReadingActivity a = (ReadingActivity)activity;
            if (!a.activityId.equals(mCurrentActivityId)) {
                Log.warn("Activity ids don't match, ignoring event");
            }
        }
        // Without state from onPresented the event is reported as an error and dropped.
        BookState state = mStates.get(book.getGuid());
        if (state == null) {
            Log.warn("No state available for GUID on navigation event: " + book.getGuid());
            HashMap<String,String> extra = new HashMap<>();
            extra.put("GUID", book.getGuid().toString());
            RichieErrorReporting.INSTANCE.sendErrorReport( "No state available on navigation event", "Extra info", extra);
            return;
        }
        // Example: stored page 4 of 100 and a move to 5 of 100 logs with pages 100; a move to 6,
        // back to 3, or to 5 of 120 logs nothing.
        if (state.hasCurrentPage() && state.currentPageCount == totalPageCount && state.currentPageNumber+1 == currentPageNumber) {
            logPageDisplayEvent(book, totalPageCount);
        }
        // Updated whether or not an event was logged, so each navigation is compared with the one
        // just before.
        state.currentPageNumber = currentPageNumber;
        state.currentPageCount = totalPageCount;
    }

    @Override
    public void onLayoutChanged(Activity activity, Book book, Orientation newOrientation, int currentPageNumber, int totalPageCount) {
        BookState state = mStates.get(book.getGuid());
        if (state == null) {
            Log.warn("No state available for GUID: " + book.getGuid());
            return;
        }
        // Resets the baseline without logging; only a later one-page step in the new layout
        // counts.
        state.currentPageNumber = currentPageNumber;
        state.currentPageCount = totalPageCount;
    }

    @Override
    public void onDismissed(Activity activity, Book book) {
        if (activity instanceof ReadingActivity) {
            ReadingActivity a = (ReadingActivity)activity;
            // State is removed only when the dismissed ReadingActivity has the id saved by
            // onPresented.
            if (a.activityId.equals(mCurrentActivityId)) {
                mStates.remove(book.getGuid());
            }
        }

    }

    public void setExtraAttributes(Map<String, Object> extraAttributes) {
        // Kept by reference and read again at each logged event.
        this.mExtraAttributes = extraAttributes;
    }
}
