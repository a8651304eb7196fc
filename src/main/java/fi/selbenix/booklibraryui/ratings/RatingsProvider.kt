/*
 * Keeps aggregate rating summaries and the user's own ratings in memory by reading them from two
 * cached feed files and refreshing those files through a download helper. On construction the
 * files are parsed on the background executor and the results are applied on the main executor. A
 * refresh waits for that first load, requests a token, downloads, and rereads the files when the
 * download reports success. Posting ratings uploads each one, patches the in-memory map and then
 * refreshes, notifying library listeners on success. A per-download cancel flag lets a clear made
 * during a download stop the reread from restoring user ratings.
 */
package fi.selbenix.booklibraryui.ratings

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import fi.selbenix.booklibraryui.FileProvider
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject

import java.net.URL
import java.util.concurrent.Executor

class RatingsProvider(
    context: Context,
    factory: UrlDownloadFactory,
    queue: IUrlDownloadQueue,
    preferences: SharedPreferences,
    private val tokenProvider: TokenProvider,
    private val gson: Gson,
    private val backgroundExecutor: Executor,
    private val mainExecutor: Executor,
    private val bookLibrary: BookLibrary
) {

    private val ratingsFeedFile = FileProvider.INSTANCE.ratingsFeedFile(context, context.filesDir)
    private val userRatingsFeedFile = FileProvider.INSTANCE.userRatingsFeedFile(context, context.filesDir)
    private val ratingsDownload = RatingsDownload(
        ratingsFeedFile,
        userRatingsFeedFile,
        factory,
        queue,
        preferences
    )
    private val ratingUpload = RatingUpload(
        factory,
        queue,
        tokenProvider
    )
    /**
     * Stays null until a summaries file parses; while both maps are null, rating returns null for
     * every book.
     */
    private var ratingsSummaries: RatingsSummariesResponse? = null
    private var userRatings: Map<Guid, Int>? = null

    /**
     * Set once the first cache read has been applied; refresh subscribes to it, so no download
     * starts before the initial load finishes.
     */
    private val cachedRatingsLoaded = ProviderSingleWrapper<Boolean>()
    // Set to true when user ratings are cleared while a download is in progress
    private var cancelToken: ProviderSingleWrapper<Boolean>? = null

    init {
        loadCachedSummaries()
    }

    private fun downloadRatingsSummaries(subject: SingleSubject<EtagDownload.Result>) {
        // Replaces any earlier flag, so a clear marks only the most recent download.
        cancelToken = ProviderSingleWrapper()
        tokenProvider.token(TokenProvider.RequestReason.NoToken(), TokenProvider.TokenRequestTrigger.USER_RATINGS_GET) { token: String? ->
            ratingsDownload.download(ratingsSummaries != null, userRatings != null, token) { result ->
                if (result == EtagDownload.Result.SUCCESS) {
                    // On success the subject completes only after the rewritten files are reread
                    // and applied; any other result completes it at once with no reread.
                    loadCachedSummaries(subject, result)
                } else {
                    subject.onSuccess(result)
                }
            }
        }
    }

    private fun loadCachedSummaries(subject: SingleSubject<EtagDownload.Result>? = null, result: EtagDownload.Result? = null) {
        backgroundExecutor.execute {
            val ratingsSummariesJson = Helpers.loadStringFromDisk(this.ratingsFeedFile)
            val summariesResponse = try {
                gson.fromJson(ratingsSummariesJson, RatingsSummariesResponse::class.java)
            } catch (ignored: Exception) {
                null
            }
            val userRatingsJson = Helpers.loadStringFromDisk(this.userRatingsFeedFile)
            val ratingsResponse = try {
                gson.fromJson(userRatingsJson, UserRatingsResponse::class.java)
            } catch (ignored: Exception) {
                null
            }

            mainExecutor.execute {
                // A failed parse keeps the previous summaries rather than dropping them.
                if (summariesResponse != null) {
                    ratingsSummaries = summariesResponse
                }
                // The flag is read and reset together, so a clear made during this download
                // discards the freshly read user ratings instead of installing them.
                val cancelToken = this.cancelToken
                this.cancelToken = null
                if (cancelToken?.get() == true) {
                    clearUserRatings()
                } else if (ratingsResponse != null) {
                    userRatings = ratingsResponse.ratings
                }
                // Later rereads reach this point too; the guard keeps the wrapper from being set a
                // second time.
                if (!cachedRatingsLoaded.isSet) {
                    cachedRatingsLoaded.set(true)
                }
                if (result != null && subject != null) {
                    subject.onSuccess(result)
                }
            }
        }
    }

    private fun refreshRatingsWithLibraryUpdate() {
        refresh().subscribeBy { result ->
            if (result == EtagDownload.Result.SUCCESS) {
                bookLibrary.notifyListenersOnLibraryUpdated()
            }
        }
    }

    private fun updateInMemoryRating(guid: Guid, rating: Int) {
        // Only patches an existing map; if no user ratings are loaded the value is not kept
        // locally, but listeners are still notified.
        this.userRatings =
            this.userRatings?.toMutableMap()?.apply { this[guid] = rating } ?: this.userRatings
        bookLibrary.notifyListenersOnLibraryUpdated()
    }

    fun clearUserRatings() {
        // Flags any download in flight so its reread will not restore the deleted ratings; the
        // file delete runs on the background executor.
        cancelToken?.set(true)
        userRatings = null
        backgroundExecutor.execute { userRatingsFeedFile.delete() }
    }

    fun postRating(guids: Collection<Guid>, rating: Int): Single<Unit> {
        // Local updates and the refresh run only after every upload succeeds; for example, with
        // two guids and one failed upload, the returned Single fails and neither rating is
        // patched.
        return Single.zip(
            guids.map {
                ratingUpload.sendRating(it, rating)
            }
        ) {
            guids.forEach { guid ->
                updateInMemoryRating(guid, rating)
            }
            refreshRatingsWithLibraryUpdate()
        }
    }

    fun rating(bookGuid: Guid): Rating? {
        val summary = this.ratingsSummaries?.summaries?.get(bookGuid)
        val userRating = this.userRatings?.get(bookGuid)
        // A book with only a summary or only a user rating still gets a Rating; null means neither
        // is known.
        return if (summary != null || userRating != null) {
            Rating(summary, userRating)
        } else {
            null
        }
    }

    fun refresh(): Single<EtagDownload.Result> {
        val subject = SingleSubject.create<EtagDownload.Result>()
        // Each call has its own subject, so overlapping refreshes each start a separate download.
        cachedRatingsLoaded.single.subscribeBy {
            downloadRatingsSummaries(subject)
        }
        return subject
    }

    fun setPrefixUrl(url: URL) {
        ratingsDownload.setPrefixUrl(url)
        ratingUpload.setPrefixUrl(url)
    }
}
