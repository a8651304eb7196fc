/*
 * Wraps one Android SQLiteDatabase and forwards each call to it; openDatabase turns SQLite open
 * flags into Android's, read-only when bit 1 is set and read-write otherwise, adding
 * create-if-missing for bit 4.
 */
package fi.selbenix.richiesqlite3.database.sqlite;

import android.database.Cursor;

/**
 * Stand-in for the repackaged SQLite binding: hands each call on to android.database.sqlite.
 * Only the members that the app's files call.
 */
public final class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * flags are SQLite's open flags: 1 read-only, 2 read-write, 4 create if missing.
     */
    public static SQLiteDatabase openDatabase(String path, android.database.sqlite.SQLiteDatabase.CursorFactory factory, int flags) {
        int androidFlags = ((flags & 1) != 0 ? android.database.sqlite.SQLiteDatabase.OPEN_READONLY : android.database.sqlite.SQLiteDatabase.OPEN_READWRITE)
                | ((flags & 4) != 0 ? android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY : 0);
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, androidFlags));
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
        if (":memory:".equals(path)) {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.create(factory));
        }
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, factory));
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String sql) {
        return db.rawQuery(sql, null);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public static boolean deleteDatabase(java.io.File file) {
        return android.database.sqlite.SQLiteDatabase.deleteDatabase(file);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void close() {
        db.close();
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    /**
     * Runs block in a transaction that is committed when it returns and rolled back when it throws.
     */
    public <T> T withTransaction(kotlin.jvm.functions.Function0<? extends T> block) {
        db.beginTransaction();
        try {
            T result = block.invoke();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }
}
