/*
 * Receives messages from the editor page's JavaScript and passes a saved feed id list to the
 * listener on the main thread.
 */
package fi.selbenix.maggio.library.localnews

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

import fi.selbenix.common.Log

import org.json.JSONException
import org.json.JSONObject

class LocalNewsEditorJavascriptInterface(private val listener: Listener) {
    private val uiHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun postMessage(jsonMessage: String) {
        try {
            val json = JSONObject(jsonMessage)
            // Only save_local_feed_id_list is handled. A missing name, payload or array, or a
            // non-JSON message, ends in the logged JSONException, and the listener is not called.
            when (json["name"]) {
                "save_local_feed_id_list" -> {
                    val payload = json.getJSONObject("payload")
                    val feedIdListJson = payload.getJSONArray("feed_id_list")
                    val feedIdList = Array(feedIdListJson.length()) {
                        feedIdListJson.getString(
                            it)
                    }
                    uiHandler.post { listener.onSaveIdList(feedIdList) }
                }
                else -> Log.warn("Cannot handle JSON: $jsonMessage")
            }
        } catch (e: JSONException) {
            Log.error(e)
        }
    }

    interface Listener {
        fun onSaveIdList(idList: Array<String>)
    }
}
