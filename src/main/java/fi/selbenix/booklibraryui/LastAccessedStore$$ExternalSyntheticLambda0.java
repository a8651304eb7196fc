/*
 * One class serves two roles, chosen by what the constructor received. As a LogMessage, first and
 * second are a Guid and a Date, and message builds LastAccessedStore's log text. As a volley
 * ErrorListener, they are a settings loader and a request URL, and a failure is logged and then
 * reported to each registered callback.
 */
package fi.selbenix.booklibraryui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.audienceproject.userreport.SettingsLoadingCallback;
import com.audienceproject.userreport.UserReportSettingsLoader;
import com.google.android.gms.measurement.internal.zzes;

import fi.selbenix.common.Guid;
import fi.selbenix.common.Log;

import java.util.ArrayList;
import java.util.Date;

public final class LastAccessedStore$$ExternalSyntheticLambda0 implements Response.ErrorListener, Log.LogMessage {
    /**
     * Typed as Object, and each method casts both fields, so calling the method that does not
     * match the stored values throws ClassCastException.
     */
    public final Object first;
    public final Object second;

    public LastAccessedStore$$ExternalSyntheticLambda0(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override // fi.selbenix.common.Log.LogMessage
    public final String message() {
        return LastAccessedStore.lastAccessDateMessage((Guid) this.first, (Date) this.second);
    }

    @Override // com.android.volley.Response.ErrorListener
    public void onErrorResponse(VolleyError e) {
        UserReportSettingsLoader loader = (UserReportSettingsLoader) this.first;
        String url = (String) this.second;
        String message = "Request to " + url + " failed";
        // Logs the failure text and the error through zzes.error before any callback runs.
        zzes.error(message, e);
        ArrayList<SettingsLoadingCallback> callbacks;
        // Copy under the lock so callbacks run without holding it
        synchronized (loader.callbacks) {
            callbacks = new ArrayList<>(loader.callbacks);
        }
        for (SettingsLoadingCallback callback : callbacks) {
            // Callbacks stay registered on the loader; this only notifies them.
            callback.onFailed(e);
        }
    }
}
