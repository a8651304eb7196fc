/*
 * Downloads a URL with a bearer token from TokenProvider and reports the finished download or an
 * error through a Single. The public perform creates a SingleSubject and asks for a token with
 * reason NoToken. The token callback builds a download with makeDownload, sets the token and
 * queues it. When it completes, 2xx and 304 succeed and 404 fails with NotFoundException. A 403 or
 * other 4xx asks for a new token once, with reason NoEntitlements or NoAccess, then retries. The
 * didCheckForAccess flag is passed through every call so that retry happens at most once; any
 * other outcome fails the subject.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject

class TokenProviderDownload(
    private val tokenProvider: TokenProvider,
    private val downloadQueue: IUrlDownloadQueue
) {
    /**
     * Used when the token provider returns null and no earlier download error is carried along.
     */
    object NoTokenException : Exception()
    object NotFoundException : Exception()
    /**
     * Wraps the HTTP status when a download finishes without supplying its own exception.
     */
    data class UnknownException(val httpStatusCode: Int) : Exception()

    /**
     * Requests a token for the given reason. On a retry, error holds the failed download's error,
     * so that error is reported instead of NoTokenException if no new token comes back.
     */
    private fun perform(
        makeDownload: () -> URLDownload,
        reason: TokenProvider.RequestReason,
        trigger: TokenProvider.TokenRequestTrigger,
        subject: SingleSubject<URLDownload>,
        error: Exception? = null,
        didCheckForAccess: Boolean = false,
    ) {
        tokenProvider.token(reason, trigger) { token ->
            if (token != null) {
                perform(
                    makeDownload,
                    trigger,
                    token,
                    subject,
                    didCheckForAccess,
                )
            } else {
                subject.onError(error ?: NoTokenException)
            }
        }
    }

    /**
     * Runs one download attempt with an already obtained token and routes its completion by status
     * code.
     */
    private fun perform(
        makeDownload: () -> URLDownload,
        trigger: TokenProvider.TokenRequestTrigger,
        bearerToken: String,
        subject: SingleSubject<URLDownload>,
        didCheckForAccess: Boolean,
    ) {
        // makeDownload is called on every attempt, so a retry uses a new URLDownload instead of
        // requeuing the finished one.
        val download = makeDownload()
        download.setBearerToken(bearerToken)
        download.listener = object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                // For example, a status of 500 with no exception becomes UnknownException(500).
                val actualError =
                    error ?: UnknownException(httpStatusCode = download.httpStatusCode)
                if (!success) {
                    subject.onError(actualError)
                } else if (download.httpStatusCode / 100 == 2) {
                    subject.onSuccess(download)
                } else if (download.httpStatusCode == 304) {
                    subject.onSuccess(download)
                } else if (download.httpStatusCode == 403) {
                    // A 403 may mean the user lacks entitlements, so request a new token
                    // with that reason before failing.
                    checkForAccessIfNeeded(
                        makeDownload,
                        TokenProvider.RequestReason.NoEntitlements(),
                        trigger,
                        subject,
                        actualError,
                        didCheckForAccess
                    )
                } else if (download.httpStatusCode == 404) {
                    subject.onError(NotFoundException)
                } else if (download.httpStatusCode / 100 == 4) {
                    checkForAccessIfNeeded(
                        makeDownload,
                        TokenProvider.RequestReason.NoAccess,
                        trigger,
                        subject,
                        actualError,
                        didCheckForAccess
                    )
                } else {
                    subject.onError(actualError)
                }
            }
        }

        // The listener is attached before queueing, so the completion callback is in place when
        // the download starts.
        downloadQueue.queueDownload(download)
    }

    private fun checkForAccessIfNeeded(
        makeDownload: () -> URLDownload,
        reason: TokenProvider.RequestReason,
        trigger: TokenProvider.TokenRequestTrigger,
        subject: SingleSubject<URLDownload>,
        error: Exception,
        didCheckForAccess: Boolean
    ) {
        // The first access failure gets one new token and one retry. A failure on that retry fails
        // the subject with its error.
        if (!didCheckForAccess) {
            perform(
                makeDownload,
                reason,
                trigger,
                subject,
                error,
                didCheckForAccess = true,
            )
        } else {
            subject.onError(error)
        }
    }

    /**
     * Starts the token request right away and returns the subject as the Single that receives the
     * outcome.
     */
    fun perform(
        makeDownload: () -> URLDownload,
        trigger: TokenProvider.TokenRequestTrigger
    ): Single<URLDownload> {
        val subject: SingleSubject<URLDownload> = SingleSubject.create()
        val reason = TokenProvider.RequestReason.NoToken()
        perform(makeDownload, reason, trigger, subject)
        return subject
    }
}
