/*
 * Keeps string values, each with its own lifetime, in one JSON file. The constructor loads the
 * file and drops malformed data and expired entries into the in-memory map. After that, reads come
 * from the map, and each change rewrites the whole map as JSON, with the disk write handed to the
 * executor. Expiry is checked again on each get, where an expired entry is removed and the removal
 * persisted.
 */
package fi.selbenix.common;

import fi.selbenix.common.interfaces.Clock;
import fi.selbenix.common.interfaces.ReadWriteKeyValueStore;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public final class KeyValueStore implements ReadWriteKeyValueStore {
    /**
     * 180 days in milliseconds, 15,552,000,000; the long literals keep the product from
     * overflowing int arithmetic.
     */
    private static final long SIX_MONTHS_MILLISECONDS = 180L*24L*60L*60L*1000L;

    private final File mEntriesFile;
    private final Map<String, Entry> mEntries = new HashMap<>();
    private final Executor mExecutor;
    private final Clock mClock;

    public KeyValueStore(File entriesFile, Executor executor, Clock clock) {
        mEntriesFile = entriesFile;
        mExecutor = executor;
        mClock = clock;
        readPersistedValues();
    }

    private Map<String, Entry> getPrunedEntries(Map<String, Entry> entries) {
        final Map<String, Entry> prunedEntries = new HashMap<>();
        for (String key : entries.keySet()) {
            final Entry value = entries.get(key);
            if (isEntryValid(value)) {
                prunedEntries.put(key, value);
            }
        }
        return prunedEntries;
    }

    /**
     * Parses every key as an Entry; one malformed entry makes the whole result empty rather than
     * partly loaded.
     */
    private static Map<String, Entry> getValidatedEntries(JSONObject info) {
        final Map<String, Entry> entries = new HashMap<>();
        for (Iterator iterator = info.keys(); iterator.hasNext();) {
            final String key = (String)iterator.next();
            try {
                final JSONObject entryJsonObject = info.getJSONObject(key);
                entries.put(key, new Entry(entryJsonObject));
            }
            catch (JSONException e) {
                Log.error(e);
                entries.clear();
                break;
            }
        }
        return entries;
    }

    private boolean isEntryValid(Entry entry) {
        // The lifetime is inclusive: created at time 1000 with max age 500, an entry is still
        // valid at 1500 and expired at 1501.
        final long millisecondsFromCreationToNow = mClock.getCurrentDate().getTime()-entry.getCreationDate().getTime();
        final boolean isValid = millisecondsFromCreationToNow <= entry.getMaxAge();
        return isValid;
    }

    private void persistValues() {
        final JSONObject info = new JSONObject();
        for (String key : mEntries.keySet()) {
            final Entry value = mEntries.get(key);
            try {
                info.put(key, value.getJsonObject());
            }
            catch (JSONException e) {
                Log.error(e);
                return;
            }
        }
        // The JSON text is built on the calling thread, so the executor writes a snapshot; if any
        // entry fails to serialize, nothing is written.
        final String stringValueForInfo = info.toString();
        mExecutor.execute(() -> Helpers.saveStringToDisk(mEntriesFile, stringValueForInfo));
    }

    private void readPersistedValues() {
        final JSONObject entriesJsonObject = Helpers.loadJsonObject(mEntriesFile);
        // A null result from the loader leaves the store empty.
        if (entriesJsonObject == null) {
            return;
        }
        final Map<String, Entry> entries = getValidatedEntries(entriesJsonObject);
        final Map<String, Entry> prunedEntries = getPrunedEntries(entries);
        mEntries.clear();
        mEntries.putAll(prunedEntries);
    }

    public void clear() {
        mEntries.clear();
        persistValues();
    }

    @Override
    public String get(String key) {
        final Entry entry = mEntries.get(key);
        if (entry == null) {
            return null;
        }
        if (isEntryValid(entry)) {
            return entry.getValue();
        }

        // The expired entry is dropped and the file rewritten, so later gets for this key find
        // nothing.
        mEntries.remove(key);
        persistValues();

        return null;
    }

    @Override
    public void set(String key, String value) {
        set(key, value, 180.0*24.0*60.0*60.0);  // 180 days
    }

    @Override
    public void set(String key, String value, double maxAgeSeconds) {
        if (value != null) {
            // Seconds become whole milliseconds by truncation, e.g. 1.5 gives 1500 and 0.0004
            // gives 0; the entry's age counts from now.
            final Entry entry = new Entry(value, mClock.getCurrentDate(), (long)(1000.0*maxAgeSeconds));
            mEntries.put(key, entry);
        }
        else {
            // A null value deletes the key instead of storing null.
            mEntries.remove(key);
        }
        persistValues();
    }

    public static class Entry {
        static final String VALUE_KEY = "value";
        static final String CREATION_DATE_KEY = "creation_date";
        static final String MAX_AGE_KEY = "max_age";

        private final String mValue;
        private final Date mCreationDate;
        private final long mMaxAge;

        public Entry(String value, Date creationDate, long maxAge) {
            mValue = value;
            mCreationDate = creationDate;
            mMaxAge = maxAge;
        }

        /**
         * Throws JSONException on missing or mistyped fields, which makes the loader discard all
         * entries.
         */
        public Entry(JSONObject info) throws JSONException {
            mValue = info.getString(VALUE_KEY);
            // entries stored with a "date" key have no max age and get the default one
            if (info.has("date")) {
                mCreationDate = new Date(info.getLong("date"));
                mMaxAge = SIX_MONTHS_MILLISECONDS;
            }
            else {
                mCreationDate = new Date(info.getLong(CREATION_DATE_KEY));
                mMaxAge = info.getLong(MAX_AGE_KEY);
            }
        }

        public Date getCreationDate() {
            return mCreationDate;
        }

        /**
         * Always writes the creation_date and max_age form, so an entry read from the "date" form
         * is saved in the newer form on the next persist; returns null if building the object
         * fails.
         */
        public JSONObject getJsonObject() {
            try {
                final JSONObject entryInfo = new JSONObject();
                entryInfo.put(VALUE_KEY, mValue);
                entryInfo.put(CREATION_DATE_KEY, mCreationDate.getTime());
                entryInfo.put(MAX_AGE_KEY, mMaxAge);
                return entryInfo;
            }
            catch (JSONException e) {
                Log.error(e);
            }
            return null;
        }

        public long getMaxAge() {
            return mMaxAge;
        }

        public String getValue() {
            return mValue;
        }
    }
}
