/*
 * Records when each GUID was last accessed. The data goes in a private SharedPreferences file
 * keyed by the GUID string, with epoch milliseconds as the value.
 */
package fi.selbenix.booklibraryui;

import android.content.Context;
import android.content.SharedPreferences;

import fi.selbenix.common.Guid;
import fi.selbenix.common.Log;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public final class LastAccessedStore {
    private final SharedPreferences preferences;

    public static String lastAccessDateMessage(Guid guid, Date date) {
        return lastAccessDateLogText(guid, date);
    }

    public LastAccessedStore(Context context) {
        this.preferences = context.getSharedPreferences("fi.selbenix.booklibraryui.LastAccessedStore", Context.MODE_PRIVATE);
    }

    private static final String lastAccessDateLogText(Guid guid, Date date) {
        return "Setting last access date for '" + guid + "' to '" + date + "'";
    }

    public final Date lastAccessDate(Guid guid) {
        // -1 marks a missing entry; any stored value of 0 or more, the epoch included, becomes a
        // Date.
        long timestamp = this.preferences.getLong(guid.toString(), -1L);
        if (timestamp >= 0) {
            return new Date(timestamp);
        }
        return null;
    }

    public final void setLastAccessDate(Collection<Guid> collection) {
        // One Date is taken before the loop, so every GUID in a call gets the same time.
        Date date = new Date();
        Iterator<Guid> it = collection.iterator();
        while (it.hasNext()) {
            Guid guid = it.next();
            Log.debug(() -> lastAccessDateMessage(guid, date));
            // Each GUID is written with its own editor and apply(), so entries persist one at a
            // time. An empty collection writes nothing, and a repeated GUID only rewrites its own
            // key.
            SharedPreferences.Editor edit = this.preferences.edit();
            edit.putLong(guid.toString(), date.getTime());
            edit.apply();
        }
    }
}
