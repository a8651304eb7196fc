/*
 * Holds the preference key string that BooksContentInterestTracker also writes inline for the
 * interest flag.
 */
package fi.selbenix.booklibraryui;

public final class BooksContentInterestTrackerKt {
    private static final String KEY_HAS_SHOWN_INTEREST_IN_BOOKS_CONTENT = "has_shown_interest_in_books_content";
}
