package fi.selbenix.booklibraryui.books;

import androidx.annotation.Nullable;

/**
 * Reads a file of an extracted book by its path within the book; null when it is missing or unreadable.
 */
interface FileDataProvider {
    @Nullable
    byte[] dataForFile(String path);
}
