/*
 * Sends push registration bodies as JSON POST requests and publishes the token the server returns.
 * registerToken goes through sendRequest, which reads the registration URL from the config on
 * every call. When there is no URL, the request is kept in deferredRequests until
 * sendDeferredRequests replays it through the same path. A replayed request is deferred again if
 * the URL is still missing. Downloads are built and queued on the main looper, and a token parsed
 * from a successful response is emitted on didReceivePushUserToken.
 */
package fi.selbenix.maggio.library.notifications

import android.os.Handler
import android.os.Looper
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.optStringOrNull
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.json.JSONObject

class NotificationRequestHandler(
    private val downloadQueue: IUrlDownloadQueue,
    private val pushNotificationConfigProvider: PushNotificationConfigProvider,
) {
    private data class Request(val body: JSONObject, val authorizationToken: String?)

    private val deferredRequests = mutableListOf<Request>()

    /**
     * With no replay and one extra buffer slot that drops the oldest value, tryEmit never fails. A
     * collector that subscribes later does not receive tokens emitted earlier.
     */
    private val pushUserTokenFlow = MutableSharedFlow<String>(0, 1, BufferOverflow.DROP_OLDEST)
    val didReceivePushUserToken = pushUserTokenFlow.asSharedFlow()

    // region NotificationRequestHandler

    fun registerToken(body: JSONObject, authorizationToken: String?) {
        Log.debug("")
        sendRequest(Request(body, authorizationToken))
    }

    fun sendDeferredRequests() {
        Log.debug("")
        if (deferredRequests.isEmpty()) {
            return
        }

        Log.debug("Sending deferred requests.")

        // The list is copied and cleared before resending. A request that is deferred again is
        // then added to the emptied list rather than to the one being iterated.
        val requests = deferredRequests.toList()
        deferredRequests.clear()
        requests.forEach { sendRequest(it) }
    }

    // endregion
    // region Private

    private fun sendRequest(request: Request) {
        val requestUrl = requestUrl
        if (requestUrl != null) {
            queueDownload(request, requestUrl)
        } else {
            deferRequestUntilUserProfileUpdate(request)
        }
    }

    private fun queueDownload(request: Request, endPoint: URL) {
        Log.debug("Queueing request: $request")
        // Building and queueing the download is posted to the main looper, so registerToken may be
        // called from any thread.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            val download = downloadQueue.urlDownloadFactory.downloadToMemory(endPoint)
            with(download) {
                requestMethod = URLDownload.RequestMethod.POST
                setContentType("application/json")
                bytesToUpload = request.body.toString().toByteArray(charset("UTF-8"))
                listener = object : URLDownload.Listener() {
                    override fun onCompletion(download: URLDownload, success: Boolean, exception: Exception?) {
                        val responseCode = download.getHttpStatusCode()
                        // A response counts as sent only when the download reports success and the
                        // status is 200, 201 or 206. Any other outcome is only logged; the request
                        // is neither retried nor deferred again.
                        if (success && (responseCode == HttpURLConnection.HTTP_OK ||
                                responseCode == HttpURLConnection.HTTP_CREATED ||
                                responseCode == HttpURLConnection.HTTP_PARTIAL)) {
                            Log.debug("Request sent successfully: $request")
                            val responseString = download.getResponseAsUTF8String()
                            parsePushUserToken(responseString)
                        } else {
                            Log.debug("Sending request failed: $request")
                        }
                    }
                }
                // The bearer header is added only when a token was given, and other requests go
                // out without authorization.
                if (request.authorizationToken != null) {
                    setRequestHeader("Authorization", "Bearer ${request.authorizationToken}")
                }
            }
            downloadQueue.queueDownload(download)
        }
    }

    private fun deferRequestUntilUserProfileUpdate(request: Request) {
        Log.debug("Deferring request: $request")
        deferredRequests.add(request)
    }

    internal fun parsePushUserToken(responseString: String) {
        // Any throwable from parsing is logged and treated as "no token". Only a non-null token
        // reaches the flow.
        val json = try {
            JSONObject(responseString).optStringOrNull("token")
        } catch (e: Throwable) {
            Log.warn(e)
            null
        }
        pushUserTokenFlow.tryEmit(json ?: return)
    }

    /**
     * This is a getter, so the config is asked again each time and a URL that appears later is
     * picked up on the next send.
     */
    private val requestUrl: URL? get() = pushNotificationConfigProvider.getPushNotificationConfig()?.registrationUrl

    // endregion
}
