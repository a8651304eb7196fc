/*
 * Stores each map as a JSON object string under the given key in the preferences from
 * AndroidVersionUtils.legacyPreferences. set writes Long and Integer values as numbers and object
 * arrays as JSON arrays, dropping values of any other type. get parses the string back and returns
 * arrays as String[]. A null map stores null, which removes the entry, so get then returns null. A
 * JSONException from either side is rethrown unchanged as an undeclared exception.
 */
package fi.selbenix.maggio.library.paywall;

import android.content.Context;
import android.content.SharedPreferences;

import fi.selbenix.common.Log;
import fi.selbenix.common.utils.AndroidVersionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SharedPreferencesMeterDataStore implements MeterDataStore {
    public static final int $stable = 8;

    private final SharedPreferences prefs;

    public SharedPreferencesMeterDataStore(Context context) {
        Objects.requireNonNull(context, "context");
        SharedPreferences legacyPreferences = AndroidVersionUtils.legacyPreferences(context);
        prefs = legacyPreferences;
    }

    @Override
    public Map<String, Object> get(String key) {
        try {
            Objects.requireNonNull(key, "key");
            String serializedValue = prefs.getString(key, null);
            // An absent key yields null rather than an empty map.
            if (serializedValue == null) {
                return null;
            }

            JSONObject json = new JSONObject(serializedValue);
            Map<String, Object> values = new LinkedHashMap<>();
            Iterator<String> keys = json.keys();
            Intrinsics.checkExpressionValueIsNotNull(keys, "jsonData.keys()");
            while (keys.hasNext()) {
                String jKey = keys.next();
                Object value = json.get(jKey);
                // Parsing gives Integer for numbers that fit in an int and Long for larger ones,
                // so an epoch-millisecond timestamp comes back as Long.
                if (value instanceof Long) {
                    values.put(jKey, value);
                } else if (value instanceof Integer) {
                    values.put(jKey, value);
                } else if (value instanceof JSONArray) {
                    ArrayList items = new ArrayList();
                    JSONArray jsonArray = (JSONArray) value;
                    int i = 0;
                    for (int lastIndex = jsonArray.length() - 1; i <= lastIndex; i++) {
                        // Each element is cast to String, so a non-string element throws
                        // ClassCastException, which is not caught here.
                        String item = (String) jsonArray.get(i);
                        Objects.requireNonNull(item, "receiver$0");
                        items.add(item);
                    }
                    // Returned as String[] so callers can cast the value straight to that type.
                    values.put(jKey, items.toArray(new String[0]));
                } else {
                    // Strings, doubles, booleans and nested objects are logged and left out of the
                    // result.
                    Log.warn("Unknown type for value: " + value);
                }
            }
            return values;
        } catch (JSONException e) {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public void set(String key, Map<String, ? extends Object> map) {
        try {
            Objects.requireNonNull(key, "key");
            if (map == null) {
                SharedPreferences.Editor edit = prefs.edit();
                Intrinsics.checkExpressionValueIsNotNull(edit, "edit()");
                edit.putString(key, null);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a following get already sees the change.
                edit.apply();
                return;
            }

            JSONObject json = new JSONObject();
            for (String k : map.keySet()) {
                Object value = map.get(k);
                if (value instanceof Long) {
                    json.put(k, ((Number) value).longValue());
                } else if (value instanceof Integer) {
                    json.put(k, ((Number) value).intValue());
                } else if (value instanceof Object[]) {
                    JSONArray array = new JSONArray();
                    for (Object item : (Object[]) value) {
                        // Elements are added as they are, so their JSON form depends on their
                        // runtime type.
                        array.put(item);
                    }
                    json.put(k, array);
                }
            }

            String serializedValue = json.toString();
            Intrinsics.checkExpressionValueIsNotNull(serializedValue, "jsonData.toString()");
            SharedPreferences.Editor edit2 = prefs.edit();
            Intrinsics.checkExpressionValueIsNotNull(edit2, "edit()");
            edit2.putString(key, serializedValue);
            edit2.apply();
        } catch (JSONException e) {
            // rethrowUnchecked always throws, so this throw statement only ends the method and
            // never completes normally.
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows a checked exception unchanged, without declaring or wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
