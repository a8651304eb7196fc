package fi.selbenix.booklibraryui.books;

/**
 * Converts between a book's legacy position indexes and position markers, once the book is laid out.
 * Each answer comes on the main thread.
 */
public interface PositionConverter {
    interface PositionIndexCallback {
        void onConvertedToPositionIndex(int positionIndex);
    }

    interface PositionMarkerCallback {
        void onConvertedToPositionMarker(PositionMarker positionMarker);
    }

    void positionIndexForPositionMarker(PositionMarker positionMarker, PositionIndexCallback callback);

    void positionMarkerForPositionIndex(int positionIndex, PositionMarkerCallback callback);
}
