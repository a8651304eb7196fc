package fi.selbenix.booklibraryui.books;

import androidx.annotation.NonNull;

import fi.selbenix.common.Guid;

import java.util.Map;

/**
 * Hears the stored reading positions of several books, keyed by guid; books without one are left out.
 */
public interface ReadStoredPositionsCallback {
    void onReadStoredPositions(@NonNull Map<Guid, PositionMarker> positions);
}
