/*
 * Turns reader events for one edition into calls on an AnalyticsListener. The constructor builds
 * an AnalyticsInfo view of the edition, and that view is passed with every listener call.
 * didBeginReading and didEndReading bracket the reading. handleEvent logs each event and
 * dispatches on its concrete type, resolving content page indexes against the edition's page list
 * to add page ids, titles, kickers and analytics ids. Gestures and orientations are sent as their
 * description strings.
 */
package fi.selbenix.editions.reader.editions.analytics;

import android.app.Activity;


import fi.selbenix.common.Log;
import fi.selbenix.editions.reader.AnalyticsListener;
import fi.selbenix.editions.reader.AnalyticsListener.AnalyticsInfo;
import fi.selbenix.editions.reader.editions.LegacyEdition;
import fi.selbenix.editions.reader.editions.Page;
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderEvent.DidCloseTOCList;
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderEvent.DidNavigateFromPageGridView;
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderEvent.DidNavigateToGridView;
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderEvent.DidNavigateToPage;
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderEvent.DidNavigateToSpread;
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderEvent.DidOpenLink;
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderEvent.DidOpenTOCList;
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderEvent.DidReadSpread;
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderEvent.DidRotateToOrientation;
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderEvent.DidStartFillingCrossword;

import java.util.List;

public final class EditionsReaderAnalytics {
    public static final int $stable = 8;
    private final Activity activity;
    private final AnalyticsInfo analyticsInfo;
    private final AnalyticsListener analyticsListener;
    private final LegacyEdition edition;

    public EditionsReaderAnalytics(Activity activity, LegacyEdition legacyEdition, AnalyticsListener analyticsListener) {
        this.activity = activity;
        this.edition = legacyEdition;
        this.analyticsListener = analyticsListener;
        // The anonymous AnalyticsInfo reads the edition on each getter call rather than holding
        // its own values, so the listener sees whatever the edition returns at that moment.
        this.analyticsInfo = new AnalyticsInfo() {
            public String getIssueID() {
                return EditionsReaderAnalytics.this.edition.getId();
            }

            public String getIssueTitle() {
                return EditionsReaderAnalytics.this.edition.getTitle();
            }

            public String getProductName() {
                return EditionsReaderAnalytics.this.edition.getProductName();
            }

            public String getProductTag() {
                return EditionsReaderAnalytics.this.edition.getProductTag();
            }
        };
    }

    public final void didBeginReading() {
        this.analyticsListener.onDidStartReading(this.analyticsInfo);
    }

    public final void didEndReading() {
        // The end of reading maps onto the listener's activity-destroy callback.
        this.analyticsListener.onIssueReadingActivityDestroy(this.analyticsInfo);
    }

    public final void handleEvent(EditionsReaderEvent editionsReaderEvent) {
        // Every event is logged, including the one that is then ignored.
        Log.info("Event: " + editionsReaderEvent);
        // Navigating back from the page grid reports nothing beyond the log line.
        if (editionsReaderEvent.equals(DidNavigateFromPageGridView.INSTANCE)) {
            return;
        }
        if (editionsReaderEvent instanceof DidNavigateToPage) {
            DidNavigateToPage didNavigateToPage = (DidNavigateToPage) editionsReaderEvent;
            Number contentPageIndex = didNavigateToPage.getContentPageIndex();
            // An event without a content page index produces no listener call, because page
            // details come from the edition's page list.
            if (contentPageIndex != null) {
                int contentIndex = contentPageIndex.intValue();
                // The content index must lie within the edition's pages. For example, with 20
                // pages, index 20 makes List.get throw IndexOutOfBoundsException.
                Page page = this.edition.getPages().get(contentIndex);
                // Both numberings are sent together with the total page count. For example,
                // pageIndex 4, contentIndex 3 and 20 pages give the arguments 4, 3, 20.
                this.analyticsListener.onNavigatedToPage(this.activity, this.analyticsInfo, didNavigateToPage.getPageIndex(), contentIndex, this.edition.getPages().size(), page.getId().toString(), page.getTitle(), page.getKicker(), page.getAnalyticsId(), didNavigateToPage.getGesture().getDescription(), didNavigateToPage.getOrientation().getDescription());
            }
        } else if (editionsReaderEvent instanceof DidNavigateToGridView) {
            this.analyticsListener.onNavigatedToThumbnailGrid(this.analyticsInfo, ((DidNavigateToGridView) editionsReaderEvent).getGesture().getDescription(), ((DidNavigateToGridView) editionsReaderEvent).getOrientation().getDescription());
        } else if (editionsReaderEvent instanceof DidNavigateToSpread) {
            List<Page> pages = this.edition.getPages();
            DidNavigateToSpread didNavigateToSpread = (DidNavigateToSpread) editionsReaderEvent;
            // Each side of a spread is looked up by its own content index, so both indexes must be
            // valid positions in the page list.
            Page leftPage = pages.get(didNavigateToSpread.getLeftContentPageIndex());
            Page rightPage = this.edition.getPages().get(didNavigateToSpread.getRightContentPageIndex());
            this.analyticsListener.onNavigatedToSpread(this.activity, this.analyticsInfo, didNavigateToSpread.getLeftPageIndex(), didNavigateToSpread.getLeftContentPageIndex(), didNavigateToSpread.getRightPageIndex(), didNavigateToSpread.getRightContentPageIndex(), this.edition.getPages().size(), leftPage.getId().toString(), leftPage.getTitle(), leftPage.getKicker(), leftPage.getAnalyticsId(), rightPage.getId().toString(), rightPage.getTitle(), rightPage.getKicker(), rightPage.getAnalyticsId(), didNavigateToSpread.getGesture().getDescription(), didNavigateToSpread.getOrientation().getDescription());
        } else if (editionsReaderEvent instanceof DidOpenLink) {
            // Only the link URL comes from the event; the second argument is a fixed string.
            this.analyticsListener.onLinkClicked(this.analyticsInfo, "todo", ((DidOpenLink) editionsReaderEvent).getLink().getUrl().toString());
        } else if (editionsReaderEvent instanceof DidOpenTOCList) {
            this.analyticsListener.onOpenedTOC(this.analyticsInfo, ((DidOpenTOCList) editionsReaderEvent).getOrientation().getDescription());
        } else if (editionsReaderEvent instanceof DidCloseTOCList) {
            this.analyticsListener.onClosedTOC(this.analyticsInfo, ((DidCloseTOCList) editionsReaderEvent).getOrientation().getDescription());
        } else if (editionsReaderEvent instanceof DidRotateToOrientation) {
            this.analyticsListener.onRotated(this.analyticsInfo, ((DidRotateToOrientation) editionsReaderEvent).getOrientation().getDescription());
        } else if (editionsReaderEvent instanceof DidStartFillingCrossword) {
            // As with page navigation, the crossword's page details come from the content index.
            // Here that index is used directly, with no null check.
            Page crosswordPage = this.edition.getPages().get(((DidStartFillingCrossword) editionsReaderEvent).getContentPageIndex());
            this.analyticsListener.onDidStartFillingCrossword(this.analyticsInfo, ((DidStartFillingCrossword) editionsReaderEvent).getPageIndex(), ((DidStartFillingCrossword) editionsReaderEvent).getContentPageIndex(), crosswordPage.getTitle(), crosswordPage.getKicker(), crosswordPage.getAnalyticsId(), ((DidStartFillingCrossword) editionsReaderEvent).getOrientation().getDescription());
        } else if (editionsReaderEvent instanceof DidReadSpread) {
            // The heatmap payload is serialised to JSON at this point, so the listener receives a
            // string rather than the payload object.
            this.analyticsListener.onDidReadSpread(this.analyticsInfo, ((DidReadSpread) editionsReaderEvent).getHeatmapPayload().toJson());
        } else {
            // Any EditionsReaderEvent subtype without a branch above throws
            // NoWhenBranchMatchedException, so each new event type needs its own branch here.
            throw new kotlin.NoWhenBranchMatchedException();
        }
    }
}
