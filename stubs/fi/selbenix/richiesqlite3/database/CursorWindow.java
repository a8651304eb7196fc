package fi.selbenix.richiesqlite3.database;

/**
 * Stand-in for the repackaged SQLite binding's cursor window: Android's own, by name and size.
 */
public final class CursorWindow extends android.database.CursorWindow {
    public CursorWindow(String name, long windowSizeBytes) {
        super(name, windowSizeBytes);
    }
}
