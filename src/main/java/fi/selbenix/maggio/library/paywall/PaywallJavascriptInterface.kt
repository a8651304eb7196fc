/*
 * Parses JSON messages that a web page posts through a WebView JavaScript bridge and turns each
 * recognized message name into a typed Event for a single listener. Each event is posted to the
 * main looper, so the listener never runs on the bridge thread that calls postMessage. Names it
 * does not recognize are logged as warnings. Malformed JSON and missing fields are caught and
 * logged, and no event is sent for them.
 */
package fi.selbenix.maggio.library.paywall

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import fi.selbenix.common.Log
import org.json.JSONException
import org.json.JSONObject

class PaywallJavascriptInterface(private val listener: Listener) {
    // Events are delivered to the listener on the main thread
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Each case matches one accepted message name; only SignIn, StartPurchase and
     * LaunchExternalLink carry data taken from the payload.
     */
    sealed interface Event {
        data class SignIn(val email: String, val userToken: String) : Event
        data class StartPurchase(val productIdentifier: String) : Event
        data object RestorePurchases : Event
        data object RequestPushNotificationPermission : Event
        data object OpenSystemAppSettings : Event
        data object OpenSystemPushSettings : Event
        data object GetExternalTransactionToken : Event
        data class LaunchExternalLink(val url: String) : Event
    }

    fun interface Listener {
        fun onEvent(event: Event)
    }

    @JavascriptInterface
    fun postMessage(json: String) {
        try {
            val jsonObject = JSONObject(json)
            // get returns Any, so a non-string name never matches a branch and falls to else. A
            // missing "name" key throws JSONException.
            when (jsonObject.get("name")) {
                "did_sign_in" -> {
                    // The payload must be an object holding both fields. If either is missing, the
                    // lookup throws before anything is posted, so no partial SignIn is sent.
                    val payload = jsonObject.getJSONObject("payload")
                    val email = payload.getString("email")
                    val userToken = payload.getString("userToken")
                    // Fields are read before posting, so parse errors happen inside the try on the
                    // calling thread, and the listener only gets complete values.
                    handler.post { listener.onEvent(Event.SignIn(email, userToken)) }
                }
                "purchase_iap" -> {
                    // Here the payload is the product identifier itself, not an object, for
                    // example {"name":"purchase_iap","payload":"x"}.
                    val identifier = jsonObject.getString("payload")
                    handler.post { listener.onEvent(Event.StartPurchase(identifier)) }
                }
                "restore_purchases" -> {
                    handler.post { listener.onEvent(Event.RestorePurchases) }
                }
                "request_prominent_push" -> {
                    handler.post { listener.onEvent(Event.RequestPushNotificationPermission) }
                }
                "open_system_settings" -> {
                    handler.post { listener.onEvent(Event.OpenSystemAppSettings) }
                }
                "open_push_settings" -> {
                    handler.post { listener.onEvent(Event.OpenSystemPushSettings) }
                }
                "external_transaction_token" -> {
                    handler.post { listener.onEvent(Event.GetExternalTransactionToken) }
                }
                "launch_external_link" -> {
                    val payload = jsonObject.getJSONObject("payload")
                    val url = payload.getString("url")
                    handler.post { listener.onEvent(Event.LaunchExternalLink(url)) }
                }
                else -> {
                    Log.warn("Cannot handle JSON: $json")
                }
            }
        } catch (exception: JSONException) {
            // Only JSONException is caught here; it covers both invalid JSON and absent or
            // mistyped keys.
            Log.error(exception)
        }
    }
}
