package fi.selbenix.ads;

import android.database.sqlite.SQLiteDatabase;

/** Work that an event store runs on its background executor with its database. */
interface AsyncDatabaseRunnable {
    void run(SQLiteDatabase database);
}
