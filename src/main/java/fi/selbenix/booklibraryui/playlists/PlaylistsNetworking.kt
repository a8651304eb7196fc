/*
 * Fetches, creates, edits and deletes playlists as JSON requests built inside
 * tokenProviderDownload.perform with the shared request trigger, then parses the replies with a
 * Gson that reads Date through DateParser. The playlist list request is conditional: the last ETag
 * stored in preferences under etagKey is sent as If-None-Match. A 304 reply yields an empty
 * Optional. Any error, forceRefresh or clearEtag removes that ETag, so the next request is sent
 * without it. Create and edit share playlistEdit, and the URL used depends on whether a guid is
 * given.
 */
package fi.selbenix.booklibraryui.playlists

import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import fi.selbenix.booklibraryui.TokenProviderDownload
import fi.selbenix.common.Guid
import fi.selbenix.common.Optional
import fi.selbenix.common.RAssert
import fi.selbenix.common.appconfig.DateParser
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.setAccept
import fi.selbenix.common.urldownload.setContentType
import fi.selbenix.common.urldownload.setIfNoneMatch
import fi.selbenix.rxjava.Single
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

class PlaylistsNetworking(
    url: URL,
    private val downloadFactory: UrlDownloadFactory,
    tokenProvider: TokenProvider,
    private val tokenProviderRequestTrigger: TokenProvider.TokenRequestTrigger,
    urlDownloadQueue: IUrlDownloadQueue,
    gson: Gson,
    private val preferences: SharedPreferences
) {

    private val urlFactory = UrlFactory(url)
    private val tokenProviderDownload = TokenProviderDownload(tokenProvider, urlDownloadQueue)
    /**
     * Builds a new Gson from the injected one's settings with DateParser added for Date; the
     * injected instance is not changed by newBuilder.
     */
    private val gson = gson.newBuilder()
        .registerTypeAdapter(Date::class.java, DateParser())
        .create()

    /**
     * Callers must read an empty Optional as "unchanged since the last fetch", not as "no
     * playlists".
     */
    fun allPlaylists(forceRefresh: Boolean = false): Single<Optional<PlaylistsResponse>> {
        // Removing the ETag before the request means no If-None-Match header is sent, so the
        // server must return a full body rather than 304.
        if (forceRefresh) {
            preferences.edit {
                remove(etagKey)
            }
        }
        return tokenProviderDownload.perform({
            val download = downloadFactory.downloadToMemory(urlFactory.allPlaylistsUrl)
            download.requestMethod = URLDownload.RequestMethod.GET
            download.setContentType(ContentType.JSON)
            download.setAccept(ContentType.JSON)
            // The header is added only when an ETag was saved by an earlier successful fetch.
            preferences.getString(etagKey, null)?.let { etag ->
                download.setIfNoneMatch(etag)
            }
            return@perform download
        }, tokenProviderRequestTrigger).map { download ->
            val response = if (download.httpStatusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // not modified
                null
            } else {
                // Any status other than 304 reaching this point is parsed as a full
                // PlaylistsResponse body.
                gson.fromJson(download.responseAsUTF8String, PlaylistsResponse::class.java)
            }
            // The ETag is saved only for a parsed body; on 304 or a reply without an ETag header,
            // the stored value stays as it was.
            response?.let {
                val etag = download.etag
                if (etag != null) {
                    preferences.edit {
                        putString(etagKey, etag)
                    }
                }
            }
            return@map Optional(response)
        }.doOnError {
            preferences.edit {
                remove(etagKey)
            }
        }
    }

    fun clearEtag() {
        preferences.edit {
            remove(etagKey)
        }
    }

    fun createPlaylist(edit: PlaylistEdit): Single<PlaylistResponse> {
        return playlistEdit(edit)
    }

    /**
     * The empty map discards the reply body and emits only Unit on success.
     */
    @Suppress("UnnecessaryVariable")
    fun deletePlaylist(guid: Guid): Single<Unit> {
        return tokenProviderDownload.perform({
            val download = downloadFactory.downloadToMemory(urlFactory.playlistUrl(guid))
            download.requestMethod = URLDownload.RequestMethod.DELETE
            download.setContentType(ContentType.JSON)
            download.setAccept(ContentType.JSON)
            return@perform download
        }, tokenProviderRequestTrigger).map { }
    }

    fun editPlaylist(guid: Guid, edit: PlaylistEdit): Single<PlaylistResponse> {
        // A null previousRevision fails the returned Single with IllegalArgumentException, and no
        // request is sent.
        if (!RAssert.INSTANCE.assert_(edit.previousRevision != null) { EditPlaylistAssertion }) {
            return Single.error(IllegalArgumentException(EditPlaylistAssertion))
        }
        return playlistEdit(edit, guid)
    }

    fun updatePrefixUrl(url: URL) {
        urlFactory.updatePrefixUrl(url)
    }

    /**
     * Both create and edit send POST with the same JSON body, for example id null posts to
     * createPlaylistUrl, and id G posts to playlistUrl(G).
     */
    private fun playlistEdit(edit: PlaylistEdit, id: Guid? = null): Single<PlaylistResponse> {
        // Serialised once outside the builder lambda, so every download built by perform uploads
        // the same bytes.
        val json = gson.toJson(edit)
        val url = id?.let { urlFactory.playlistUrl(it) } ?: urlFactory.createPlaylistUrl
        return tokenProviderDownload.perform({
            val download = downloadFactory.downloadToMemory(url)
            download.requestMethod = URLDownload.RequestMethod.POST
            download.setContentType(ContentType.JSON)
            download.setAccept(ContentType.JSON)
            download.bytesToUpload = json.toByteArray()
            return@perform download
        }, tokenProviderRequestTrigger).map { download ->
            gson.fromJson(download.responseAsUTF8String, PlaylistResponse::class.java)
        }
    }

    companion object {
        private const val EditPlaylistAssertion = "Previous revision not set"
        /**
         * One preferences key holds the single ETag shared by all playlist list requests.
         */
        private const val etagKey = "playlistsetag"
    }
}
