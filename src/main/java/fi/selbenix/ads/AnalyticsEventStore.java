/*
 * Queues analytics events in the database from AnalyticsEventDatabaseHelper, tags each one with a
 * user token and hands them out in JSON batches. Database work and the in-memory token stay on the
 * background executor, while listener callbacks and the waiting-listener set stay on the main
 * executor; public methods assert which thread they expect. A batch cycle is getEvents, which
 * returns up to 500 of the oldest events with the highest event number, followed by deleteEvents
 * with that number. The token is loaded from the database at construction or downloaded, and once
 * it arrives saveUserToken stores it and fills it into events that have none.
 */
package fi.selbenix.ads;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader;
import fi.selbenix.common.Assertions;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.utils.RichieErrorReporting;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsEventStore implements EventStore, IAnalyticsUserTokenDownloader.TokenListener {

    private static final int EVENT_LIMIT = 500;
    /**
     * Reported when there is no event or no token. Deleting through it removes nothing, because
     * AUTOINCREMENT ids start at 1.
     */
    static final int NO_EVENTS = -1;
    /**
     * Carries the row id in each event object; getEvents reads it back from the last object to
     * find the highest number.
     */
    private static final String EVENT_NUMBER_KEY = "eventNumber";

    private final AnalyticsEventDatabaseHelper mDatabaseHelper;
    private final String mRichieAppIdentifier;
    private final String mClientIdentifier;
    private final String mClientVersionName;
    private final String mClientVersionNumber;
    private final Executor mMainExecutor;
    private final Executor mBackgroundExecutor;
    private final IAnalyticsUserTokenDownloader mUserTokenDownloader;
    /**
     * Read and changed only inside main-executor tasks, and cleared after each notification.
     */
    private final Set<IAnalyticsUserTokenDownloader.TokenListener> mTokenListeners = new HashSet<>();

    /**
     * Touched only off the main thread, through getUserToken and setUserToken; null until a token
     * is loaded or saved.
     */
    private String mUserToken;
    /**
     * Not final, because clearEventStore replaces it with a newly created database.
     */
    private SQLiteDatabase mDatabase;

    public AnalyticsEventStore(
            @NonNull Context context,
            @NonNull Executor mainExecutor,
            @NonNull Executor backgroundExecutor,
            @NonNull String richieAppIdentifier,
            @NonNull IAnalyticsUserTokenDownloader userTokenDownloader
    ) {
        // Opening the database and reading the token table do disk I/O, so construction must run
        // off the main thread.
        Assertions.assertNotMainThread();
        mDatabaseHelper = new AnalyticsEventDatabaseHelper(context, AnalyticsEventDatabaseHelper.getDefaultFilenameProvider(richieAppIdentifier));
        mDatabase = mDatabaseHelper.getWritableDatabase();
        mMainExecutor = mainExecutor;
        mBackgroundExecutor = backgroundExecutor;
        mRichieAppIdentifier = richieAppIdentifier;
        mUserTokenDownloader = userTokenDownloader;
        // Registering before the token lookup means a download started below reports back to this
        // store.
        userTokenDownloader.setTokenListener(this);
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mClientIdentifier = pInfo.packageName;
            mClientVersionName = pInfo.versionName;
            mClientVersionNumber = "" + pInfo.versionCode;
        } catch (Exception e) {
            Log.error("Could not get package information!");
            ExceptionRethrower.rethrow(e);
            // Never reached, because rethrow always throws an IllegalStateException wrapping the
            // failure; this throw lets the final fields count as assigned on every path.
            throw null;
        }
        mUserToken = getUserTokenFromDatabase();
        if (mUserToken == null) {
            // Until a download completes, events are stored with a null token, which saveUserToken
            // later fills in.
            fetchUserToken();
        }
    }

    @Override
    public void addEvent(@NonNull Event event) {
        Assertions.assertNotMainThread();
        Log.debug("Event: " + event);
        ContentValues values = new ContentValues();

        values.put(AnalyticsEventDatabaseHelper.Event.COLUMN_NAME, event.nameJSON);
        values.put(AnalyticsEventDatabaseHelper.Event.COLUMN_PARAMETERS, event.parametersJSON);
        values.put(AnalyticsEventDatabaseHelper.Event.COLUMN_DATE, event.timestamp);
        values.put(AnalyticsEventDatabaseHelper.Event.COLUMN_TOKEN, getUserToken());
        long id = mDatabase.insert(AnalyticsEventDatabaseHelper.Event.TABLE_NAME, null, values);
        // insert returns -1 instead of throwing, so a failed event is dropped and only reported.
        if (id == -1) {
            Map<String, String> extraMap = new HashMap<>();
            extraMap.put("Event", event.toString());
            RichieErrorReporting.INSTANCE.sendErrorReport("Could not add event", "Extra info", extraMap);
        }
    }

    public void addEventInBackground(@NonNull Event event) {
        Assertions.assertMainThread();
        mBackgroundExecutor.execute(() -> addEvent(event));
    }

    public void clearEventStore() {
        clearEventStore(null);
    }

    public void clearEventStore(@Nullable CompletionListener completion) {
        Assertions.assertMainThread();
        mBackgroundExecutor.execute(() -> {
            // Cleared together with the data, so the next getUserToken(listener) call finds no
            // token and starts a download.
            setUserToken(null);
            // Later tasks read mDatabase when they run, not when they are queued, so they pick up
            // the new handle.
            mDatabase = mDatabaseHelper.recreateDatabase(mDatabase);
            if (completion != null) {
                mMainExecutor.execute(completion::onComplete);
            }
        });
    }

    public void closeDatabase() {
        if (mDatabase.isOpen()) {
            mDatabase.close();
        }
    }

    /**
     * throughId is normally highestEventNumber from getEvents. Events inserted after that batch
     * have larger ids and stay, and VACUUM then shrinks the file.
     */
    public void deleteEvents(long throughId) {
        Assertions.assertMainThread();
        mBackgroundExecutor.execute(() -> {
            int deletedRows = mDatabase.delete(AnalyticsEventDatabaseHelper.Event.TABLE_NAME, AnalyticsEventDatabaseHelper.Event._ID + "<= ?", new String[]{throughId + ""});
            Log.debug("Deleted row count: " + deletedRows);
            mDatabase.execSQL("VACUUM");
            Log.debug("Database cleanup done.");
        });
    }

    @Override
    public void execute(@NonNull AsyncDatabaseRunnable runnable) {
        mBackgroundExecutor.execute(() -> runnable.run(mDatabase));
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    public void getEvents(@NonNull EventsResultListener completion) {
        Assertions.assertMainThread();
        mBackgroundExecutor.execute(() -> {
            String userToken = getUserToken();
            // Without a token the listener gets null events and NO_EVENTS, so deleteEvents with
            // that number removes nothing.
            if (userToken == null) {
                postEventsResult(new EventsResult(null, NO_EVENTS), completion);
                RichieErrorReporting.INSTANCE.sendErrorReport("No token available when attempting to collect events.");
                return;
            }

            JSONArray eventsArray;
            try {
                eventsArray = createEvents();
            } catch (Exception e) {
                Log.error(e);
                RichieErrorReporting.INSTANCE.sendErrorReport(e);
                // After a query failure the empty array leads to NO_EVENTS below.
                eventsArray = new JSONArray();
            }

            JSONObject eventsObj = new JSONObject();
            long highestNumber = NO_EVENTS;
            try {
                if (eventsArray.length() > 0) {
                    // Rows come back in id order, so the last object holds the highest id; if
                    // events 7, 8 and 12 are returned, highestNumber is 12.
                    highestNumber = eventsArray.getJSONObject(eventsArray.length() - 1).getLong(EVENT_NUMBER_KEY);
                }
                eventsObj.put("events", eventsArray);
            } catch (JSONException e) {
                Log.error(e);
                RichieErrorReporting.INSTANCE.sendErrorReport(e);
                eventsObj = null;
                highestNumber = NO_EVENTS;
            }

            postEventsResult(new EventsResult(eventsObj, highestNumber), completion);
        });
    }

    /**
     * When a token is held the listener is called at once on the main executor. Otherwise it is
     * queued and a download starts, and it later gets exactly one onReceivedToken or
     * onFailedTokenDownload.
     */
    public void getUserToken(@NonNull IAnalyticsUserTokenDownloader.TokenListener completion) {
        Assertions.assertMainThread();
        mBackgroundExecutor.execute(() -> {
            String userToken = getUserToken();
            mMainExecutor.execute(() -> {
                if (userToken != null) {
                    completion.onReceivedToken(userToken);
                } else {
                    // This is a HashSet, so a listener added twice before the result is notified
                    // only once.
                    mTokenListeners.add(completion);
                    mUserTokenDownloader.fetchUserToken();
                }
            });
        });
    }

    @Override
    public void onFailedTokenDownload() {
        mMainExecutor.execute(() -> notifyTokenListeners(null));
    }

    @Override
    public void onReceivedToken(String userToken) {
        // Saving first means the in-memory token is set before listeners hear of it.
        mBackgroundExecutor.execute(() -> {
            saveUserToken(userToken);
            mMainExecutor.execute(() -> notifyTokenListeners(userToken));
        });
    }

    /**
     * Returns at most EVENT_LIMIT rows in ascending _ID order, so each batch holds the oldest
     * events; rows that fail to convert are left out.
     */
    private JSONArray createEvents() {
        Cursor eventsCursor = mDatabase.query(AnalyticsEventDatabaseHelper.Event.TABLE_NAME, null, null, null, null, null, AnalyticsEventDatabaseHelper.Event._ID, EVENT_LIMIT + "");
        JSONArray resultsObject = new JSONArray();

        if(eventsCursor.moveToFirst()) {
            while(!eventsCursor.isAfterLast()) {
                JSONObject event = getEventFromDatabase(eventsCursor);
                if(event != null) {
                    resultsObject.put(event);
                }
                eventsCursor.moveToNext();
            }
        }
        eventsCursor.close();
        return resultsObject;
    }

    private void fetchUserToken() {
        mMainExecutor.execute(mUserTokenDownloader::fetchUserToken);
    }

    /**
     * Merges one row with client and SDK metadata into an upload object. NAME must parse as a JSON
     * array, and PARAMETERS, when present, as a JSON object; on a parse error the error is
     * reported and null is returned.
     */
    private JSONObject getEventFromDatabase(Cursor cursor) {
        int idIndex = cursor.getColumnIndexOrThrow(AnalyticsEventDatabaseHelper.Event._ID);
        long id = cursor.getLong(idIndex);
        int nameIndex = cursor.getColumnIndexOrThrow(AnalyticsEventDatabaseHelper.Event.COLUMN_NAME);
        String name = cursor.getString(nameIndex);
        int dateIndex = cursor.getColumnIndexOrThrow(AnalyticsEventDatabaseHelper.Event.COLUMN_DATE);
        long date = cursor.getLong(dateIndex);
        int parametersIndex = cursor.getColumnIndexOrThrow(AnalyticsEventDatabaseHelper.Event.COLUMN_PARAMETERS);
        String parameters = cursor.getString(parametersIndex);
        int tokenIndex = cursor.getColumnIndexOrThrow(AnalyticsEventDatabaseHelper.Event.COLUMN_TOKEN);
        String token = cursor.getString(tokenIndex);

        Assertions.assertTrue(name != null);
        Assertions.assertTrue(token != null);

        JSONObject eventObj = new JSONObject();
        try {
            eventObj.put("clientVersionName", mClientVersionName);
            eventObj.put("clientVersionNumber", mClientVersionNumber);
            eventObj.put("clientIdentifier", mClientIdentifier);
            eventObj.put("clientTimeZoneOffset", getTimeZoneOffset());
            // Taken when the batch is built, apart from the event's own stored timestamp.
            eventObj.put("clientUploadTimestamp", Helpers.getDateAsSeconds());
            eventObj.put("richieAppIdentifier", mRichieAppIdentifier);
            eventObj.put("richieUserToken", token);
            eventObj.put(EVENT_NUMBER_KEY, id);
            eventObj.put("richieSDKVersion", "202608005");
            eventObj.put("richieSDKPlatform", "android");

            eventObj.put("timestamp", date);
            eventObj.put("name", new JSONArray(name));
            if (parameters != null) {
                eventObj.put("parameters", new JSONObject(parameters));
            }
            return eventObj;
        } catch (JSONException e) {
            Log.error(e);
            RichieErrorReporting.INSTANCE.sendErrorReport(e);
        }
        return null;
    }

    /**
     * Gives the default time zone's current offset from UTC in seconds, daylight saving included;
     * for UTC+2, getOffset gives 7200000 ms and this returns 7200.
     */
    private static int getTimeZoneOffset() {
        TimeZone timezone = TimeZone.getDefault();
        Date refDate = new Date();
        return timezone.getOffset(refDate.getTime()) / 1000;
    }

    private String getUserTokenFromDatabase() {
        Cursor cursor = mDatabase.query(AnalyticsEventDatabaseHelper.Token.TABLE_NAME, null, null, null, null, null, null, "1");
        String token = null;

        if(cursor.moveToFirst()) {
            int tokenIndex = cursor.getColumnIndexOrThrow(AnalyticsEventDatabaseHelper.Token.COLUMN_TOKEN);
            token = cursor.getString(tokenIndex);
        }

        cursor.close();
        return token;
    }

    /**
     * The set is cleared after the loop, so each registration gets exactly one callback.
     */
    private void notifyTokenListeners(@Nullable String token) {
        for (IAnalyticsUserTokenDownloader.TokenListener listener : mTokenListeners) {
            if (token != null) {
                listener.onReceivedToken(token);
            } else {
                listener.onFailedTokenDownload();
            }
        }
        mTokenListeners.clear();
    }

    private void postEventsResult(@NonNull EventsResult eventsResult, @NonNull EventsResultListener completion) {
        mMainExecutor.execute(() -> completion.onResult(eventsResult));
    }

    private void saveUserToken(String token) {
        Assertions.assertNotMainThread();
        // The first token wins: later downloads are not saved, though onReceivedToken still passes
        // the new value to waiting listeners.
        if (getUserToken() != null) {
            return;
        }
        // A single transaction replaces the stored token and tags every event that lacks one, so
        // both writes take effect or neither does.
        mDatabase.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(AnalyticsEventDatabaseHelper.Token.COLUMN_TOKEN, token);
            mDatabase.delete(AnalyticsEventDatabaseHelper.Token.TABLE_NAME, null, null);
            mDatabase.insert(AnalyticsEventDatabaseHelper.Token.TABLE_NAME, null, values);

            ContentValues eventValues = new ContentValues();
            eventValues.put(AnalyticsEventDatabaseHelper.Event.COLUMN_TOKEN, token);
            int rowCount = mDatabase.update(AnalyticsEventDatabaseHelper.Event.TABLE_NAME, eventValues, AnalyticsEventDatabaseHelper.Event.COLUMN_TOKEN + " IS NULL", null);
            Log.debug("Updated row count: " + rowCount);
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.error(e);
            RichieErrorReporting.INSTANCE.sendErrorReport(e);
        } finally {
            mDatabase.endTransaction();
            // Runs even after a rollback, so the in-memory token is set anyway and later events
            // use it.
            setUserToken(token);
        }
    }

    private String getUserToken() {
        Assertions.assertNotMainThread();
        return mUserToken;
    }

    private void setUserToken(String token) {
        Assertions.assertNotMainThread();
        mUserToken = token;
    }

    /**
     * events is null when the batch could not be built; highestEventNumber is the last event's id
     * or NO_EVENTS.
     */
    public static class EventsResult {

        final JSONObject events;
        final long highestEventNumber;

        public EventsResult(@Nullable JSONObject events, long highestEventNumber) {
            this.events = events;
            this.highestEventNumber = highestEventNumber;
        }
    }

    public interface EventsResultListener {
        void onResult(@NonNull EventsResult eventsResult);
    }

    public interface CompletionListener {
        void onComplete();
    }
}
