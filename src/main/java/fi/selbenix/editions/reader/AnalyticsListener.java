/*
 * Defines the callbacks for reader analytics events. EditionsReader's IssuePresentationInfo
 * implements it as a facade that forwards each call to its registered client listeners, swapping
 * in its own AnalyticsInfo for the one passed, so clients see that presentation's issue details.
 */
package fi.selbenix.editions.reader;

import android.app.Activity;

/**
 * Hears what the reader's user does in an issue. Each call carries the issue's details as
 * AnalyticsInfo.
 */
public interface AnalyticsListener {

    /**
     * Implemented by IssuePresentationInfo with getters that read the issue view model and product
     * tag on each call rather than copying them.
     */
    interface AnalyticsInfo {
        String getIssueID();

        String getIssueTitle();

        String getProductName();

        /**
         * Returns the presentation info's product tag, which is null until setProductTag has been
         * called.
         */
        String getProductTag();
    }

    void onClosedTOC(AnalyticsInfo analyticsInfo, String orientation);

    void onDidReadSpread(AnalyticsInfo analyticsInfo, String heatmap);

    void onDidStartFillingCrossword(AnalyticsInfo analyticsInfo, int pageIndex, int pageNumberInArticle,
                                    String pageTitle, String pageCategory, String pageAnalyticsID, String orientation);

    void onDidStartReading(AnalyticsInfo analyticsInfo);

    void onIssueReadingActivityDestroy(AnalyticsInfo analyticsInfo);

    void onLinkClicked(AnalyticsInfo analyticsInfo, String pageGuid, String url);

    /**
     * The Activity argument passes through the facade unchanged; only the AnalyticsInfo is
     * replaced.
     */
    void onNavigatedToPage(Activity activity, AnalyticsInfo analyticsInfo, int pageIndex, int pageNumberInArticle,
                           int totalPageCount, String pageGuid, String pageTitle, String pageCategory,
                           String pageAnalyticsID, String gesture, String orientation);

    void onNavigatedToSpread(Activity activity, AnalyticsInfo analyticsInfo, int leftIndex, int leftContentIndex,
                             int rightIndex, int rightContentIndex, int totalPageCount, String leftPageGuid,
                             String leftPageTitle, String leftPageCategory, String leftPageAnalyticsID,
                             String rightPageGuid, String rightPageTitle, String rightPageCategory,
                             String rightPageAnalyticsID, String gesture, String orientation);

    void onNavigatedToThumbnailGrid(AnalyticsInfo analyticsInfo, String gesture, String orientation);

    void onOpenedTOC(AnalyticsInfo analyticsInfo, String orientation);

    void onRotated(AnalyticsInfo analyticsInfo, String orientation);
}
