/*
 * Persists entitlements analytics data as one JSON string in a private preferences file.
 * setAnalyticsData wraps the map in SerializedAnalyticsData and stores it, or removes the key when
 * given null. getAnalyticsData parses the string back and unwraps the map.
 */
package fi.selbenix.maggio.library.entitlements

import android.content.Context

import androidx.core.content.edit

import com.google.gson.Gson

import fi.selbenix.common.Log

/**
 * This class stores the analytics data fetched from entitlements.
 */
class EntitlementsAnalyticsDataStore(context: Context, private val gson: Gson) {
    private val prefs = context.getSharedPreferences(
        "entitlements_analytics_data", Context.MODE_PRIVATE
    )

    fun getAnalyticsData(): Map<*, *>? {
        return prefs.getString("analytics_data", null)
            ?.let {
                try {
                    // A stored string that fails to parse is logged and read as absent instead of
                    // being thrown.
                    gson.fromJson(it, SerializedAnalyticsData::class.java)
                } catch (e: Throwable) {
                    Log.warn(e)
                    null
                }
            }?.data
    }

    fun setAnalyticsData(data: Map<*, *>?) {
        // Clear key-value pair.
        if (data == null) {
            prefs.edit {
                remove("analytics_data")
            }
            return
        }

        // Save new data.
        try {
            // If serialization fails, nothing is written, so the previously stored value stays in
            // place.
            gson.toJson(SerializedAnalyticsData(data))
        } catch (e: Throwable) {
            Log.warn(e)
            null
        }?.also {
            prefs.edit {
                putString("analytics_data", it)
            }
        }
    }

    private data class SerializedAnalyticsData(val data: Map<*, *>)
}
