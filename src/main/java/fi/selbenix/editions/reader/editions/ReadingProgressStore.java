/*
 * Keeps a last page index per UUID in shared preferences, one integer entry per UUID key, so
 * reading can resume at that page.
 */
package fi.selbenix.editions.reader.editions;

import android.content.Context;
import android.content.SharedPreferences;

import fi.selbenix.common.utils.AndroidVersionUtils;

import java.util.UUID;

public final class ReadingProgressStore {
    public static final int $stable = 8;
    private final SharedPreferences prefs;

    public ReadingProgressStore(Context context) {
        this.prefs = AndroidVersionUtils.legacyPreferences(context);
    }

    private final String key(UUID uuid) {
        return "lastPageIndex." + uuid;
    }

    public final int currentPageIndex(UUID uuid) {
        // A UUID with nothing stored reads as page 0.
        return this.prefs.getInt(key(uuid), 0);
    }

    public final void storeCurrentIndex(UUID uuid, int index) {
        // Negative indexes are dropped without a write, so a stored value is never below 0.
        // apply() commits asynchronously.
        if (index >= 0) {
            SharedPreferences.Editor edit = this.prefs.edit();
            edit.putInt(key(uuid), index);
            edit.apply();
        }
    }
}
