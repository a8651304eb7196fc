package fi.selbenix.richiesqlite3.database.sqlite;

/**
 * Stand-in for the repackaged SQLite binding's cursor type, a windowed cursor whose window the
 * caller may set. This stand-in's database hands out Android's own cursors.
 */
public abstract class SQLiteCursor extends android.database.AbstractWindowedCursor {
}
