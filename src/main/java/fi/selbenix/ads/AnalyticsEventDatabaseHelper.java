/*
 * Defines the SQLite schema for one app's analytics database: an events table with a token table,
 * plus network-event and ad-inventory-event tables, each capped by an insert trigger.
 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is below
 * Versions.CURRENT. Both paths build tables through the same create methods, so new and upgraded
 * files end with the same schema. deleteDatabase and the default FilenameProvider derive the same
 * file name from the app identifier, so the file can be removed without opening a helper.
 */
package fi.selbenix.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Log;

import java.io.File;

class AnalyticsEventDatabaseHelper extends SQLiteOpenHelper {

    static final String BASE_DATABASE_FILENAME = "richie-events.db";

    /**
     * Asked for the name only once, in the constructor, which hands it to SQLiteOpenHelper.
     */
    public interface FilenameProvider {
        String getFilename();
    }

    /**
     * _ID comes from BaseColumns and serves as the ascending event number used to batch and delete
     * events.
     */
    public static class Event implements BaseColumns {

        static final String TABLE_NAME = "EVENTS";

        static final String COLUMN_NAME = "NAME";
        static final String COLUMN_DATE = "DATE";
        static final String COLUMN_PARAMETERS = "PARAMETERS";
        static final String COLUMN_TOKEN = "TOKEN";
    }

    /**
     * The event store deletes all rows before each insert, so this table holds at most one token.
     */
    public static class Token implements BaseColumns {

        static final String TABLE_NAME = "TOKENSTORE";

        static final String COLUMN_TOKEN = "TOKEN";
    }

    public static class NetworkEvent implements BaseColumns {

        static final String TABLE_NAME = "NETWORKEVENT";

        static final String COLUMN_NAME = "NAME";
        static final String COLUMN_DATE = "DATE";
        static final String COLUMN_PARAMETERS = "PARAMETERS";
    }

    public static class AdInventoryEvent implements BaseColumns {

        static final String TABLE_NAME = "ADINVENTORYEVENT";

        static final String COLUMN_EVENT_TYPE = "EVENTTYPE";
        static final String COLUMN_DATE = "DATE";
        static final String COLUMN_PARAMETERS = "PARAMETERS";
    }

    /**
     * Each constant marks the schema version that adds a table. onUpgrade compares the old version
     * against each one, so a new table needs a constant, an onUpgrade branch and CURRENT moved to
     * it.
     */
    public interface Versions {
        int LAUNCH = 1;
        int NETWORK_EVENTS = 2;
        int AD_INVENTORY = 3;
        int CURRENT = AD_INVENTORY; /* Remember to bump CURRENT when adding new tables */
    }

    /**
     * Returns the result of Context.deleteDatabase, which is false when nothing was deleted.
     */
    public static boolean deleteDatabase(Context context, String richieAppIdentifier) {
        return context.deleteDatabase(getDefaultFilenameProvider(richieAppIdentifier).getFilename());
    }

    /**
     *  Names the database file per richie-app-identifier.
     */
    public static FilenameProvider getDefaultFilenameProvider(String richieAppIdentifier) {
        // For identifier "news" this yields "news.richie-events.db", so each identifier gets its
        // own file.
        return () -> richieAppIdentifier + "." + BASE_DATABASE_FILENAME;
    }

    public AnalyticsEventDatabaseHelper(Context context, FilenameProvider filenameProvider) {
        // This version decides whether onCreate, onUpgrade or onDowngrade runs when the database
        // is first opened.
        super(context, filenameProvider.getFilename(), null, Versions.CURRENT);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createBaseTables(db);
        createNetworkEventsTable(db);
        createAdInventoryEventsTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.debug("upgrading event database from: " + oldVersion + " to " + newVersion);
        // Each branch applies one version step: upgrading from 1 creates both later tables, and
        // upgrading from 2 creates only the ad inventory table.
        if (oldVersion < Versions.NETWORK_EVENTS) {
            createNetworkEventsTable(db);
        }
        if (oldVersion < Versions.AD_INVENTORY) {
            createAdInventoryEventsTable(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Opening a file whose stored version is above CURRENT fails here instead of running with
        // an unknown schema.
        throw new IllegalStateException(
                "Downgrades are not supported. Use AdManager.reset() if you need to downgrade."
        );
    }

    /**
     * Closing first lets getWritableDatabase reopen: the helper finds its cached handle closed and
     * the file gone, so it runs onCreate and returns an empty database with the full schema. The
     * assertion checks that a new handle came back, and the caller must switch every use over to
     * it.
     */
    public SQLiteDatabase recreateDatabase(SQLiteDatabase previousDatabase) {
        previousDatabase.close();
        SQLiteDatabase.deleteDatabase(new File(previousDatabase.getPath()));
        SQLiteDatabase newDatabase = getWritableDatabase();
        Assertions.assertTrue(previousDatabase != newDatabase);
        return newDatabase;
    }

    private static void createBaseTables(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE " + Event.TABLE_NAME + " (" +
                        Event._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        Event.COLUMN_NAME + " TEXT NOT NULL," +
                        Event.COLUMN_DATE + " TIMESTAMP NOT NULL," +
                        Event.COLUMN_PARAMETERS + " TEXT," +
                        Event.COLUMN_TOKEN + " TEXT" +
                ")"
        );
        db.execSQL(
                "CREATE TABLE " + Token.TABLE_NAME + " (" +
                        Token.COLUMN_TOKEN + " TEXT PRIMARY KEY NOT NULL" +
                ")"
        );
        // The other tables create their own triggers, so an upgraded file gets them as well.
        createEventLimitTrigger(db, "events_limit", Event.TABLE_NAME, Event._ID);
    }

    private static void createNetworkEventsTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE " + NetworkEvent.TABLE_NAME + " (" +
                        NetworkEvent._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        NetworkEvent.COLUMN_NAME + " TEXT NOT NULL," +
                        NetworkEvent.COLUMN_DATE + " TIMESTAMP NOT NULL," +
                        NetworkEvent.COLUMN_PARAMETERS + " TEXT" +
                ")"
        );
        createEventLimitTrigger(db, "network_events_limit", NetworkEvent.TABLE_NAME, NetworkEvent._ID);
    }

    private static void createAdInventoryEventsTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE " + AdInventoryEvent.TABLE_NAME + " (" +
                        AdInventoryEvent._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        AdInventoryEvent.COLUMN_EVENT_TYPE + " TEXT NOT NULL," +
                        AdInventoryEvent.COLUMN_DATE + " TIMESTAMP NOT NULL," +
                        AdInventoryEvent.COLUMN_PARAMETERS + " TEXT NOT NULL" +
                ")"
        );
        createEventLimitTrigger(db, "ad_inventory_events_limit", AdInventoryEvent.TABLE_NAME, AdInventoryEvent._ID);
    }

    /**
     * Builds an AFTER INSERT trigger that deletes every row whose key is at least 10000 below the
     * current maximum. With a maximum key of 10005 it deletes keys up to 5, leaving 6 through
     * 10005. The cap works on key values, and AUTOINCREMENT never reuses them, so after other
     * deletions fewer than 10000 rows may remain.
     */
    private static void createEventLimitTrigger(SQLiteDatabase db, String name, String tableName, String primaryKey) {
        db.execSQL(new StringBuilder()
                // Remove earliest entries if size exceeds 10000
                .append("create trigger ").append(name).append(" after insert on ").append(tableName)
                .append(" begin delete from ").append(tableName).append(" where ")
                .append(primaryKey)
                .append(" <= (select max(")
                .append(primaryKey).append(") from ").append(tableName)
                .append(") - 10000; end;")
                .toString()
        );
    }
}
