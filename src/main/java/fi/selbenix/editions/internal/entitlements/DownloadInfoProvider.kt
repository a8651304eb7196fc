/*
 * Fetches a publication's download info over HTTP and maps the outcome to a DownloadInfo or a
 * DownloadInfoException. The public downloadInfo either sends the request with no bearer token or
 * first asks tokenProvider for one. The listener turns status codes into errors, which then pass
 * through handleDownloadError. For 401, 403 and a token-less 400, it requests a new token and
 * tries once more with handleError false, so a second failure is returned as it is.
 */
package fi.selbenix.editions.internal.entitlements

import fi.selbenix.common.Log
import fi.selbenix.common.extensions.token
import fi.selbenix.common.extensions.toAndroidUri
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.rx.onErrorIfNotDisposed
import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.shared.TokenProvider.RequestReason
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.downloadBodyForErrorResponses
import fi.selbenix.editions.DownloadInfoException
import fi.selbenix.editions.internal.entitlements.DownloadInfoParser.Result
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.SingleSource
import java.net.URL
import java.util.UUID

public class DownloadInfoProvider public constructor(
    private val url: URL,
    private val appdataNetworking: AppdataNetworking,
    private val tokenProvider: TokenProvider,
    variants: List<String> = listOf("m2021")
) : EditionsDownloadInfoProvider {

    /**
     * Joined once at construction and shadows the parameter; listOf("m2021", "x") becomes
     * "m2021,x" for the accepted_variants query.
     */
    private val variants = variants.joinToString(",")

    /**
     * Overload taking the token itself: a null jwtToken sends no bearer header, and any failure
     * goes to handleDownloadError, where handleError decides whether a retry is allowed.
     */
    private fun fetchDownloadInfoWithJwt(publicationId: String, jwtToken: String?, handleError: Boolean): Single<DownloadInfo> =
        downloadInfo(publicationId, jwtToken)
            .onErrorResumeNext { handleDownloadError(handleError, this, publicationId, it) }

    private fun downloadInfo(publicationId: String, jwtToken: String?): Single<DownloadInfo> =
        Single.create { emitter ->
            val url = URL(url.toAndroidUri().buildUpon().appendPath("$publicationId.json").appendQueryParameter("accepted_variants", variants).build().toString())
            val request = appdataNetworking.downloadToMemory(url)
            // The statuses below are read with their bodies: 401 and 403 (no entitlement) ask for a token.
            request.downloadBodyForErrorResponses()
            if (jwtToken != null) {
                request.setBearerToken(jwtToken)
            }
            request.listener = object : URLDownload.Listener() {
                override fun onCompletion(download: URLDownload, wasSuccess: Boolean, exception: Exception?) {
                    // A missing body is reported as Network before the status is checked, so even
                    // a 401 without a body is not retried.
                    val data = download.responseAsUTF8String
                    if (data == null) {
                        emitter.onErrorIfNotDisposed(DownloadInfoException.Network)
                        return
                    }
                    // Integer division groups 200–299 together, e.g. 204 / 100 = 2; the parse
                    // result then ends the handler.
                    when (download.httpStatusCode / 100) {
                        2 -> {
                            when (val result = DownloadInfoParser.parse(data)) {
                                is Result.Ok -> emitter.onSuccessIfNotDisposed(result.downloadInfo)
                                is Result.InvalidEntitlement -> emitter.onErrorIfNotDisposed(DownloadInfoException.InvalidEntitlements)
                                is Result.ParsingFailed -> emitter.onErrorIfNotDisposed(DownloadInfoException.Unknown)
                            }
                            return
                        }
                    }
                    // Among non-2xx codes, 401 and 403 become the errors that handleDownloadError
                    // retries, and a 400 counts as NoToken only when the request carried no
                    // Authorization header.
                    when (download.httpStatusCode) {
                        401 -> emitter.onErrorIfNotDisposed(DownloadInfoException.EntitlementsExpired)
                        403 -> emitter.onErrorIfNotDisposed(DownloadInfoException.NoEntitlements)
                        400 -> {
                            if (request.requestHeaders["Authorization"] == null) {
                                emitter.onErrorIfNotDisposed(DownloadInfoException.NoToken)
                            } else {
                                emitter.onErrorIfNotDisposed(DownloadInfoException.Unknown)
                            }
                        }
                        else -> emitter.onErrorIfNotDisposed(DownloadInfoException.Unknown)
                    }
                }
            }
            // Queued after the headers and the listener are set; the Single finishes only through
            // that listener.
            appdataNetworking.queueDownload(request, true)
        }

    /**
     * Overload taking a reason: asks tokenProvider for a token with EDITION_DOWNLOAD as the
     * trigger, then fetches with it.
     */
    private fun fetchDownloadInfoWithJwt(publicationId: String, requestReason: TokenProvider.RequestReason, handleError: Boolean): Single<DownloadInfo> =
        tokenProvider.token(requestReason, TokenProvider.TokenRequestTrigger.EDITION_DOWNLOAD)
            .flatMap {
                // A null token fails with NoToken here, outside the inner onErrorResumeNext, so
                // this failure is never retried.
                val token = it.component1() 
                if (token != null) {
                    fetchDownloadInfoWithJwt(publicationId, token, handleError)
                } else {
                    Single.error(DownloadInfoException.NoToken)
                }
            }

    /**
     * With useExistingJwt the request goes out without a token and only a failure fetches one;
     * otherwise a token is fetched first.
     */
    public override fun downloadInfo(publicationId: String, useExistingJwt: Boolean): Single<DownloadInfo> {
        if (useExistingJwt) {
            return fetchDownloadInfoWithJwt(publicationId, null, true)
        } else {
            // A publicationId that is not a UUID is logged and passed on as a null editionId, and
            // the request still proceeds.
            val editionId = try {
                UUID.fromString(publicationId)
            } catch (t: Throwable) {
                Log.warn(t)
                null
            }
            return fetchDownloadInfoWithJwt(publicationId, RequestReason.NoToken(editionId), true)
        }
    }

    private companion object {
        // Authorization failures are retried once with a freshly requested token.
        private fun handleDownloadError(handleError: Boolean, provider: DownloadInfoProvider, publicationId: String, throwable: Throwable): SingleSource<DownloadInfo> {
            // Network, InvalidEntitlements, Unknown and any other throwable are passed on
            // unchanged; only the three authorization cases reach retryIfPossible, each with its
            // own RequestReason.
            when (throwable) {
                is DownloadInfoException.EntitlementsExpired -> return retryIfPossible(handleError, provider, publicationId, throwable, RequestReason.NoAccess)
                is DownloadInfoException.NoEntitlements -> {
                    val editionId = try {
                        UUID.fromString(publicationId)
                    } catch (t: Throwable) {
                        Log.warn(t)
                        null
                    }
                    return retryIfPossible(handleError, provider, publicationId, throwable, RequestReason.NoEntitlements(editionId))
                }
                is DownloadInfoException.NoToken -> return retryIfPossible(handleError, provider, publicationId, throwable, RequestReason.NoToken())
                is DownloadInfoException.Network -> return Single.error(throwable)
                is DownloadInfoException.InvalidEntitlements -> return Single.error(throwable)
                is DownloadInfoException.Unknown -> return Single.error(throwable)
                else -> return Single.error(throwable)
            }
        }

        /**
         * With handleError false the original error is returned, and the retry itself passes
         * false, so a chain never retries twice.
         */
        private fun retryIfPossible(handleError: Boolean, provider: DownloadInfoProvider, publicationId: String, fallbackError: Throwable, requestReason: RequestReason): Single<DownloadInfo> {
            if (handleError) {
                return provider.fetchDownloadInfoWithJwt(publicationId, requestReason, false)
            } else {
                return Single.error(fallbackError)
            }
        }
    }

}
