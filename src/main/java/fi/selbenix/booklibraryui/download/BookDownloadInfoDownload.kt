/*
 * Fetches the JSON download info for a book, album or playlist from a prefix URL chosen by media
 * kind, or builds it from the metadata for podcasts, and pairs it with the token it used. The
 * public downloadInfoForGuid decides whether a token is needed. The private overload builds the
 * URL, and performDownload fetches it through the download queue. If the first attempt gets a 4xx
 * other than 404, the token provider is asked again with a reason and the request is repeated once
 * with the new token. A second failure throws.
 */
package fi.selbenix.booklibraryui.download

import com.google.gson.Gson

import fi.selbenix.booklibraryui.entitlements.FailureReason
import fi.selbenix.booklibraryui.feed.BookDownloadInfoResponse
import fi.selbenix.booklibraryui.feed.DownloadInfo
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.feed.PodcastSeriesMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.GsonProvider
import fi.selbenix.common.extensions.toAndroidUri
import fi.selbenix.common.extensions.token
import fi.selbenix.common.rx.UrlDownloadRequest
import fi.selbenix.common.rx.UrlSingleFactory
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.rxjava.Single

import java.net.URL
import java.util.Collections
import java.util.UUID

import kotlin.text.Charsets

class BookDownloadInfoDownload(requirements: BookDownload.DownloadRequirements) {

    /**
     * Carries the token that authorized the request, or null when none was sent, so callers can
     * reuse it.
     */
    data class Result(
        val downloadInfo: DownloadInfo,
        val token: String?
    )

    private val bookPrefixUrl: URL? = requirements.urlProvider.bookPrefixUrl
    private val albumPrefixUrl: URL? = requirements.urlProvider.albumPrefixUrl
    private val playlistPrefixUrl: URL? = requirements.urlProvider.playlistPrefixUrl

    /**
     * Downloads run through the queue from the requirements and are read fully into memory.
     */
    private val downloadFactory = UrlSingleFactory.make(requirements.downloadQueue)

    private val tokenProvider = requirements.tokenProvider
    private val gson: Gson = GsonProvider.INSTANCE.defaultGson

    /**
     * Emits the token when the provider returns one. A null token fails with the FailureReason
     * matching the reason.
     */
    private fun checkAccess(reason: TokenProvider.RequestReason): Single<String> {
        return tokenProvider
            .token(
                reason,
                TokenProvider.TokenRequestTrigger.BOOK_DOWNLOAD
            )
            .map {
                // A missing token turns into a failure, so the follow-up request never runs
                // without authorization.
                val token: String? = it.value
                if (token == null) {
                    throw FailureReason.fromRequestReason(reason)
                }
                token
            }
    }

    /**
     * A freely available item skips the token request. Otherwise a token is requested with a
     * NoToken reason, and a null value is passed on, so the request goes out without an
     * Authorization header.
     */
    fun downloadInfoForGuid(
        guid: Guid,
        mediaKind: MediaKind,
        freelyAvailable: Boolean,
        strictTimes: Boolean
    ): Single<Result> {
        if (freelyAvailable) {
            return downloadInfoForGuid(guid, mediaKind, null, strictTimes)
        }

        return tokenProvider
            .token(
                TokenProvider.RequestReason.NoToken(guid.uuid),
                TokenProvider.TokenRequestTrigger.BOOK_DOWNLOAD
            )
            .flatMap { downloadInfoForGuid(guid, mediaKind, it.value, strictTimes) }
    }

    /**
     * Requests a token for the failure reason and repeats the download once. It passes true so
     * that a second 4xx throws instead of asking again.
     */
    private fun checkAccess(
        baseUrl: URL,
        guid: UUID?,
        reason: TokenProvider.RequestReason,
        strictTimes: Boolean
    ): Single<Result> {
        return checkAccess(reason)
            .flatMap { freshToken -> performDownload(baseUrl, freshToken, guid, true, strictTimes) }
    }

    private fun downloadInfoForGuid(
        guid: Guid,
        mediaKind: MediaKind,
        token: String?,
        strictTimes: Boolean
    ): Single<Result> {
        // A null prefix URL for the chosen kind fails with MissingMetadata. Podcasts fail with
        // Other because their info comes from metadata.
        val baseUrl = when (mediaKind) {
            MediaKind.BOOK -> bookPrefixUrl
            MediaKind.ALBUM -> albumPrefixUrl
            MediaKind.PLAYLIST -> playlistPrefixUrl
            MediaKind.PODCAST -> {
                Log.warn { "Should not get this far, no download info required for podcasts" }
                throw FailureReason.Other()
            }
        } ?: throw FailureReason.MissingMetadata("Missing prefix url for media kind: $mediaKind")

        // Adds one path segment to the prefix: the guid's string form followed by ".json".
        val downloadInfoUri = baseUrl.toAndroidUri()
            .buildUpon()
            .appendPath("$guid.json")
            .build()

        // False marks this as the first attempt, so a 4xx may still trigger one re-authorization.
        return performDownload(URL(downloadInfoUri.toString()), token, guid.uuid, false, strictTimes)
    }

    private fun performDownload(
        url: URL,
        token: String?,
        guid: UUID?,
        reAuthorizeOnFail: Boolean,
        strictTimes: Boolean
    ): Single<Result> {
        // With no token, the request carries no headers at all.
        val requestHeaders: Map<String, String>? = token?.let { Collections.singletonMap("Authorization", "Bearer $it") }

        // Strict times use a short connection timeout and no retries
        val connectionTimeout: Int? = if (strictTimes) 5000 else null
        // Null leaves the timeout and retry count to the factory's defaults.
        val maxRetries: Int? = if (strictTimes) 0 else null

        return downloadFactory
            .makeMemorySingle(
                UrlDownloadRequest(
                    url = url,
                    headers = requestHeaders,
                    timeoutInMilliseconds = connectionTimeout,
                    maxRetryCount = maxRetries
                )
            )
            .flatMap {
                // This is checked before the 4xx mapping, so a missing file never leads to a token
                // request.
                if (it.statusCode == 404) throw FailureReason.NotFound()

                // Integer division accepts any 2xx, for example 204 / 100 = 2.
                val success = it.statusCode / 100 == 2
                // 403 maps to NoEntitlements, and other 4xx codes such as 401 or 429 map to
                // NoAccess. 3xx and 5xx codes give null and fail as Other without a retry.
                val requestReason: TokenProvider.RequestReason? = when {
                    it.statusCode == 403 -> TokenProvider.RequestReason.NoEntitlements(guid)
                    it.statusCode in 400..499 -> TokenProvider.RequestReason.NoAccess
                    else -> null
                }

                when {
                    success -> {
                        val jsonString = String(it.bytes, Charsets.UTF_8)
                        if (jsonString.isBlank()) {
                            throw FailureReason.MissingMetadata("Download info response JSON missing")
                        }

                        // Malformed JSON makes Gson throw inside flatMap, so the Single fails with
                        // that exception.
                        val downloadInfoResponse = gson.fromJson(jsonString, BookDownloadInfoResponse::class.java)
                        Single.just(Result(downloadInfoResponse.downloadInfo, token))
                    }
                    requestReason == null -> {
                        throw FailureReason.Other()
                    }
                    // This is already the retry, so the reason becomes the failure instead of a
                    // second token request.
                    reAuthorizeOnFail -> {
                        throw FailureReason.fromRequestReason(requestReason)
                    }
                    else -> {
                        // Asks the token provider with the failure reason, then repeats the same
                        // request with the token it returns.
                        checkAccess(url, guid, requestReason, strictTimes)
                    }
                }
            }
    }

    // Podcasts have their download info in metadata
    fun downloadInfoForPodcast(metadata: Metadata): Single<Result> {
        // Only episodes and series yield download info. Any other metadata, or a null from the
        // factory methods, returns an error Single instead of throwing.
        val downloadInfo = when(metadata) {
            is PodcastEpisode -> DownloadInfo.fromPodcastEpisode(metadata)
            is PodcastSeriesMetadata -> DownloadInfo.fromPodcastSeries(metadata)
            else -> null
        } ?: return Single.error(Exception("Could not create download info from podcast episode"))

        // If the podcast is restricted, fetch the token
        if (!metadata.isFreelyAvailable) {
            // Restricted podcasts use the PROTECTED_AUDIO trigger, and a null token fails instead
            // of returning a Result.
            return tokenProvider
                .token(TokenProvider.RequestReason.NoToken(metadata.guid.uuid),
                    TokenProvider.TokenRequestTrigger.PROTECTED_AUDIO
                )
                .map {
                    val token: String? = it.value
                    if (token == null) {
                        throw FailureReason.fromRequestReason(TokenProvider.RequestReason.NoToken(metadata.guid.uuid))
                    }
                    Result(downloadInfo, token)
                }
        }

        // Free podcasts return at once with no token.
        return Single.just(Result(downloadInfo, null))
    }
}
