/*
 * Checks that each listed schema has a table named issues_ext by querying that schema's
 * sqlite_master. The first schema without the table, or any exception (which is logged), gives
 * false. Otherwise the result is true, and that includes an empty list.
 */
package fi.selbenix.editions.internal.provider;

import android.database.Cursor;

import fi.selbenix.common.Log;
import fi.selbenix.richiesqlite3.database.sqlite.SQLiteDatabase;

import java.util.List;

import kotlin.io.CloseableKt;

public final class CatalogDatabaseKt {
    static final boolean checkIssuesExtTableExists(SQLiteDatabase sqLiteDatabase, List<String> schemas) {
        for (String schema : schemas) {
            try {
                Cursor cursor = sqLiteDatabase.query("SELECT name FROM '" + schema + "'" + ".sqlite_master WHERE type='table' AND name='issues_ext'");
                Throwable failure = null;
                try {
                    // A cursor already past its last row holds no rows, so this schema lacks the
                    // table.
                    if (cursor.isAfterLast()) {
                        return false;
                    }
                } catch (Throwable t) {
                    failure = t;
                    throw t;
                } finally {
                    // Closes the cursor on every exit, including the early return. A close error
                    // is attached to a pending failure rather than replacing it.
                    CloseableKt.closeFinally(cursor, failure);
                }
            } catch (Exception e) {
                Log.error("Couldn't read sqlite_master from " + schema + ": " + e);
                return false;
            }
        }
        return true;
    }
}
