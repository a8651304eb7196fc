package fi.selbenix.booklibraryui.books;

import androidx.annotation.Nullable;

/**
 * Hears the stored reading position of one book, or null when none is stored.
 */
public interface ReadStoredPositionCallback {
    void onReadStoredPosition(@Nullable PositionMarker positionMarker);
}
