/*
 * Downloads two feeds into the given files: rating summaries and the current user's ratings. Each
 * download is wrapped in an EtagDownload whose delegate reads and stores its etag in shared
 * preferences. setPrefixUrl must run before download, because until then the download fields are
 * null and download starts nothing and never calls completion. download starts both feeds, and
 * checkResults merges their outcomes into one completion call once both have reported. Without an
 * access token, the user feed is not fetched and counts as failed.
 */
package fi.selbenix.booklibraryui.ratings

import android.content.SharedPreferences
import androidx.core.content.edit
import fi.selbenix.common.extensions.toAndroidUri
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.urldownload.URLDownload
import java.io.File
import java.net.URL

internal class RatingsDownload(
    private val ratingsFeedFile: File,
    private val userRatingsFeedFile: File,
    private val downloadFactory: UrlDownloadFactory,
    private val downloadQueue: IUrlDownloadQueue,
    private val preferences: SharedPreferences,
) {
    private var ratingsDownload: EtagDownload? = null
    /**
     * Kept apart from its EtagDownload wrapper so download can set the bearer token on the
     * underlying request.
     */
    private var userRatingsDownload: URLDownload? = null
    private var userRatingsEtagDownload: EtagDownload? = null

    /**
     * Does nothing until both results are present, then ranks SUCCESS over NOT_MODIFIED over
     * FAILED; for example, FAILED plus NOT_MODIFIED gives NOT_MODIFIED.
     */
    private fun checkResults(first: EtagDownload.Result?, second: EtagDownload.Result?, completion: (EtagDownload.Result) -> Unit) {
        if (first != null && second != null) {
            val result = if (first == EtagDownload.Result.SUCCESS || second == EtagDownload.Result.SUCCESS) {
                EtagDownload.Result.SUCCESS
            } else if (first == EtagDownload.Result.NOT_MODIFIED || second == EtagDownload.Result.NOT_MODIFIED) {
                EtagDownload.Result.NOT_MODIFIED
            } else {
                EtagDownload.Result.FAILED
            }
            completion(result)
        }
    }

    fun download(useRatingsEtag: Boolean, useUserRatingsEtag: Boolean, accessToken: String?, completion: (EtagDownload.Result) -> Unit) {
        var ratingsResult: EtagDownload.Result? = null
        // Pre-filling FAILED when there is no token lets the summaries result alone trigger
        // completion; summaries SUCCESS with no token still completes as SUCCESS.
        var userRatingsResult: EtagDownload.Result? = if (accessToken == null) EtagDownload.Result.FAILED else null

        ratingsDownload?.download(object : EtagDownload.Delegate {
            override var etag: String?
                get() {
                    // With the flag off, no stored etag is handed to the download, although the
                    // stored one stays in preferences.
                    return if (useRatingsEtag) {
                        preferences.getString(KEY_RATINGS_FEED_ETAG, null)
                    } else {
                        null
                    }
                }
                set(etag) {
                    // Any etag the download reports is saved even when useRatingsEtag is false, so
                    // a later call with the flag on can reuse it.
                    preferences.edit {
                        putString(KEY_RATINGS_FEED_ETAG, etag)
                    }
                }

            override fun onDownloadCompleted(download: URLDownload, result: EtagDownload.Result) {
                ratingsResult = result
                // Both callbacks write to local variables captured by these closures, so whichever
                // finishes second sees both results and triggers the merged completion.
                checkResults(ratingsResult, userRatingsResult, completion)
            }
        })

        if (accessToken != null) {
            // The token is set on the shared URLDownload on every call, before its etag wrapper
            // starts the request.
            userRatingsDownload?.setBearerToken(accessToken)
            userRatingsEtagDownload?.download(object : EtagDownload.Delegate {
                override var etag: String?
                    get() {
                        return if (useUserRatingsEtag) {
                            preferences.getString(KEY_USER_RATINGS_FEED_ETAG, null)
                        } else {
                            null
                        }
                    }
                    set(etag) {
                        preferences.edit {
                            putString(KEY_USER_RATINGS_FEED_ETAG, etag)
                        }
                    }

                override fun onDownloadCompleted(download: URLDownload, result: EtagDownload.Result) {
                    userRatingsResult = result
                    checkResults(ratingsResult, userRatingsResult, completion)
                }
            })
        }
    }

    fun setPrefixUrl(prefixUrl: URL) {
        // Each feed URL is the prefix with one more path segment; a prefix ending in /ratings
        // yields /ratings/summaries here and /ratings/by-user below.
        val summariesUrl = URL(prefixUrl.toAndroidUri().buildUpon().appendPath("summaries").build().toString())
        val ratingDownload = downloadFactory.downloadToFile(summariesUrl, ratingsFeedFile)
        ratingsDownload = EtagDownload(ratingDownload, downloadQueue)

        val byUserUrl = URL(prefixUrl.toAndroidUri().buildUpon().appendPath("by-user").build().toString())
        val userDownload = downloadFactory.downloadToFile(byUserUrl, userRatingsFeedFile)
        userRatingsDownload = userDownload
        // Both user fields refer to the same download object, so setting the token on one affects
        // what the wrapper sends.
        userRatingsEtagDownload = EtagDownload(userDownload, downloadQueue)
    }

    companion object {
        /**
         * Preference keys that keep the two feeds' etags separate.
         */
        const val KEY_RATINGS_FEED_ETAG = "booklibraryuiratingsfeedetag"
        const val KEY_USER_RATINGS_FEED_ETAG = "booklibraryuiuserratingsfeedetag"
    }
}
