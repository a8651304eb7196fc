/*
 * Sends a recommendation request as a JSON POST to one configured URL and exposes the outcome as a
 * Single. recommendations() creates a SingleSubject and asks the token provider for a token. The
 * token callback runs downloadRecommendations, which builds and queues the download. The
 * download's completion listener passes the response to processResponse, which parses it with Gson
 * and completes the subject. Each failure completes the subject with an error instead of throwing.
 */
package fi.selbenix.booklibraryui.recommendations

import com.google.gson.Gson
import fi.selbenix.booklibraryui.feed.RecommendationsRequests
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.setContentType
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject
import java.net.URL
import java.nio.charset.StandardCharsets

class RecommendationsNetworking(
    private val url: URL,
    private val requiresAuthentication: Boolean,
    private val downloadQueue: IUrlDownloadQueue,
    private val downloadFactory: UrlDownloadFactory,
    private val tokenProvider: TokenProvider,
    private val gson: Gson
) {

    private fun processResponse(
        success: Boolean,
        subject: SingleSubject<RecommendationsResult>,
        download: URLDownload
    ) {
        if (!success) {
            subject.onError(Exception("network request failed"))
            return
        }

        // A successful download can still have no body, which is reported as its own error.
        val data = download.responseAsUTF8String

        if (data == null) {
            subject.onError(Exception("no response"))
            return
        }

        // Parse failures, such as malformed JSON, reach the subscriber through onError rather than
        // escaping the listener.
        try {
            val response = gson.fromJson(data, RecommendationsResponse::class.java)
            // The result keeps the response etag and EtagDownload's outcome so a later call can
            // send that etag back.
            subject.onSuccess(
                RecommendationsResult(
                    response.results, download.etag, EtagDownload.result(download, success)
                )
            )
        } catch (exception: Exception) {
            subject.onError(exception)
        }
    }

    private fun downloadRecommendations(
        token: String?,
        requests: RecommendationsRequests,
        etag: String?,
        subject: SingleSubject<RecommendationsResult>
    ) {
        // The token is checked again here because the callback can deliver null even after
        // hasToken was true.
        if (requiresAuthentication && token == null) {
            subject.onError(Exception("requires authentication and did not get token"))
            return
        }

        val download = downloadFactory.downloadToMemory(url)
        download.setContentType(ContentType.JSON)
        download.setRequestMethod(URLDownload.RequestMethod.POST)

        // Without authentication, a missing token just means no bearer header is sent.
        if (token != null) {
            download.setBearerToken(token)
        }
        if (etag != null) {
            // If-None-Match makes the POST conditional on the etag from an earlier response,
            // following standard HTTP etag rules.
            download.setRequestHeader("If-None-Match", etag)
        }

        // The request body is sent as UTF-8 bytes to match the JSON content type.
        download.setBytesToUpload(requests.body.toByteArray(StandardCharsets.UTF_8))

        download.setListener(object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, exception: Exception?) {
                processResponse(success, subject, download)
            }
        })

        downloadQueue.queueDownload(download)
    }

    fun recommendations(
        requests: RecommendationsRequests,
        etag: String? = null
    ): Single<RecommendationsResult> {
        val subject = SingleSubject.create<RecommendationsResult>()

        // This fails early, before any token request, when authentication is required and none is
        // held.
        if (requiresAuthentication && !tokenProvider.hasToken) {
            subject.onError(Exception("requires authentication and has no token"))
            return subject
        }

        tokenProvider.token(
            TokenProvider.RequestReason.NoToken(),
            TokenProvider.TokenRequestTrigger.RECOMMENDATIONS
        ) {
            downloadRecommendations(it, requests, etag, subject)
        }

        // The subject is returned before the download finishes and completes later from the
        // callbacks above.
        return subject
    }
}
