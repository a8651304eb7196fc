package fi.selbenix.booklibraryui.books;

import androidx.annotation.Nullable;

/**
 * What the native reading context tells of an opened book (ReadingContext.getBookInfo): its title.
 */
public final class BookInfo {
    @Nullable
    private final String mTitle;

    public BookInfo(@Nullable String title) {
        mTitle = title;
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }
}
