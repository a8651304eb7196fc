/*
 * Private constants: two indexes, 0 for featured and 1 for podcasts, and string keys for an
 * analytics view title, book list name, category, composition name, id, search kind and title.
 */
package fi.selbenix.booklibraryui.fragments;

public final class CompositionFragmentKt {
    private static final int INDEX_FEATURED = 0;
    private static final int INDEX_PODCASTS = 1;
    private static final String KEY_ANALYTICS_VIEW_TITLE = "analyticsviewtitle";
    private static final String KEY_BOOK_LIST_NAME = "booklistname";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_COMPOSITION_NAME = "compositionname";
    private static final String KEY_ID = "actionbarid";
    private static final String KEY_SEARCH_KIND = "searchkind";
    private static final String KEY_TITLE = "title";
}
