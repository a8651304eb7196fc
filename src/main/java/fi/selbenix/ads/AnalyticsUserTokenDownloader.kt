package fi.selbenix.ads

import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Downloads the analytics user token from [tokenUrl], whose answer is `{"token": "..."}`, and
 * hands each result to the listener. A fetch asked for while one runs joins it.
 */
internal class AnalyticsUserTokenDownloader(
    private val tokenUrl: String,
    private val urlDownloadQueue: IUrlDownloadQueue,
) : IAnalyticsUserTokenDownloader {

    private var listener: IAnalyticsUserTokenDownloader.TokenListener? = null
    private val downloading = AtomicBoolean(false)

    override fun setTokenListener(listener: IAnalyticsUserTokenDownloader.TokenListener) {
        this.listener = listener
    }

    override fun fetchUserToken() {
        if (!downloading.compareAndSet(false, true)) return
        val url = URLDownload.getUrlFromString(tokenUrl)
        if (url == null) {
            downloading.set(false)
            listener?.onFailedTokenDownload()
            return
        }
        val download = urlDownloadQueue.urlDownloadFactory.downloadToMemory(url)
        download.listener = object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, exception: Exception?) {
                downloading.set(false)
                val token = if (success) parseToken(download.responseAsUTF8String) else null
                if (token != null) {
                    listener?.onReceivedToken(token)
                } else {
                    Log.warn("User token download failed, status ${download.httpStatusCode}")
                    listener?.onFailedTokenDownload()
                }
            }
        }
        urlDownloadQueue.queueDownload(download)
    }

    companion object {
        /** The token of an answer; null when the answer is no JSON object or its token is blank. */
        internal fun parseToken(response: String?): String? = try {
            response?.let { JSONObject(it).optString("token") }?.takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            null
        }
    }
}
