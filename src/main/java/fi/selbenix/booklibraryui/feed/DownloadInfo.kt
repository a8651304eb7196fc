/*
 * Builds the download description for a book or audio title, read by Gson from the feed's JSON or
 * assembled from podcast metadata by the companion factories. Nullable EPUB, EPUB3 and audio
 * fields leave it to the derived getters to decide which formats exist: each returns null or a
 * fallback when its source fields are absent. Audio behaviour comes through the AudioInfo
 * interface, whose default getters work from the audio and kindString properties. Both factories
 * yield audio-only entries with version 1 and every EPUB field null.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName
import fi.selbenix.booklibraryui.audiobooks.Kind
import fi.selbenix.booklibraryui.epub3.Epub3BookSettings
import fi.selbenix.booklibraryui.epub3.Epub3Metadata
import fi.selbenix.common.Log
import java.net.URL

data class DownloadInfo(
    @SerializedName("url")
    val epubUrl: URL?,
    @SerializedName("epub3_url")
    val epub3Url: URL?,
    @SerializedName("cover_url") // mandatory
    val coverUrl: URL,
    @SerializedName("audio_cover_url")
    private val _audioCoverUrl: URL?,
    @SerializedName("author")
    val author: String?,
    @SerializedName("artist")
    val artist: String?,
    @SerializedName("title")
    val title: String,
    @SerializedName("version")
    val version: Int,
    @SerializedName("key")
    val epubKey: String?,
    @SerializedName("iv")
    val epubIv: String?,
    @SerializedName("epub3_key")
    val epub3Key: String?,
    @SerializedName("epub3_iv")
    val epub3Iv: String?,
    @SerializedName("epub3_disable_spreads")
    val epub3DisableSpreads: Boolean?,
    @SerializedName("audio")
    override val audio: AudioItems?,
    @SerializedName("kind")
    override val kindString: String?,
) : AudioInfo {
    /**
     * Falls back to the mandatory cover, so callers always get a URL even when the feed omits
     * audio_cover_url.
     */
    val audioCoverUrl: URL
        get() = _audioCoverUrl ?: coverUrl

    /**
     * Each of these three overrides delegates to the AudioInfo default implementation and adds no
     * logic of its own.
     */
    override val audioItems: List<AudioItem>?
        get() = super.audioItems

    override val kind: MediaKind
        get() = super.kind

    override val trackStoreKind: Kind
        get() = super.trackStoreKind

    /**
     * Created only when epub3_url is present; the IV and key are passed on as they are, even when
     * null.
     */
    val epub3Metadata: Epub3Metadata?
        get() = epub3Url?.let {
            Epub3Metadata(
                it,
                epub3Iv,
                epub3Key
            )
        }

    /**
     * Null when the feed omits the flag; otherwise the flag is wrapped as the book's spread
     * setting.
     */
    val epub3Settings: Epub3BookSettings?
        get() = epub3DisableSpreads?.let { Epub3BookSettings(it) }


    companion object {
        // Converts podcast series metadata; returns null when the cover URL is missing.
        // Episodes that have neither audio packages nor an audio URL are skipped.
        fun fromPodcastSeries(metadata: PodcastSeriesMetadata): DownloadInfo? {
            // The return inside run leaves fromPodcastSeries itself, so no object is built without
            // a cover.
            val coverUrl = metadata.coverUrl ?: run {
                Log.error { "Missing cover URL" }
                return null
            }
            // With every EPUB field null, epub3Metadata and epub3Settings give null, and
            // audioCoverUrl falls back to the series cover.
            return DownloadInfo(
                coverUrl = coverUrl,
                author = metadata.authorOrArtist,
                title = metadata.title,
                version = 1,
                kindString = metadata.kind.stringValue(),
                epubUrl = null,
                epub3Url = null,
                _audioCoverUrl = null,
                artist = null,
                epubKey = null,
                epubIv = null,
                epub3Key = null,
                epub3Iv = null,
                epub3DisableSpreads = null,
                audio = AudioItems(metadata.episodes.mapNotNull { episode ->
                    AudioItem(
                        episode.title,
                        episode.author,
                        null,
                        episode.audioDuration,
                        episode.guid,
                        null,
                        null,
                        null,
                        null,
                        episode.packages?.takeIf { episode.hasAudioPackages } ?: run {
                            // The labelled return only ends this episode's lambda, so mapNotNull
                            // drops it and goes on with the remaining episodes. The episode's own
                            // packages are used only when hasAudioPackages is true, so non-null
                            // packages with that flag false also reach this fallback.
                            val url = episode.audioUrl ?: return@mapNotNull null
                            // Builds one asset from the plain audio URL, with a duration of 0.0
                            // when unknown. The format is stored as MP3's position in
                            // AudioFormat.entries, so reordering that enum changes the stored
                            // value.
                            Packages(
                                null,
                                AudioAsset(
                                    null,
                                    null,
                                    url,
                                    episode.audioDuration?.toDouble() ?: 0.0,
                                    0L,
                                    AudioFormat.entries.indexOf(AudioFormat.MP3)
                                )
                            )
                        },
                        episode.coverUrl
                    )
                })
            )
        }

        // Converts a single podcast episode; returns null when the audio URL or cover URL is missing.
        fun fromPodcastEpisode(episode: PodcastEpisode): DownloadInfo? {
            // Checked before the cover so a missing audio URL is logged first; the check also lets
            // episode.audioUrl be used as non-null further down.
            if (episode.audioUrl == null) {
                Log.error { "Missing audio URL" }
                return null
            }

            val coverUrl = episode.coverUrl ?: run {
                Log.error { "Missing cover URL" }
                return null
            }

            // Produces exactly one audio item, which uses the same package choice and MP3 fallback
            // asset as fromPodcastSeries.
            return DownloadInfo(
                epubUrl = null,
                epub3Url = null,
                coverUrl = coverUrl,
                _audioCoverUrl = null,
                author = episode.author,
                artist = null,
                title = episode.title,
                version = 1,
                epubKey = null,
                epubIv = null,
                epub3Key = null,
                epub3Iv = null,
                epub3DisableSpreads = null,
                audio = AudioItems(
                    listOf(
                        AudioItem(
                            episode.title,
                            episode.author,
                            null,
                            episode.audioDuration,
                            episode.guid,
                            null,
                            null,
                            null,
                            null,
                            episode.packages?.takeIf { episode.hasAudioPackages } ?: Packages(
                                null,
                                AudioAsset(
                                    null,
                                    null,
                                    episode.audioUrl,
                                    episode.audioDuration?.toDouble() ?: 0.0,
                                    0L,
                                    AudioFormat.entries.indexOf(AudioFormat.MP3)
                                )
                            )
                        )
                    )
                ),
                kindString = episode.kind.stringValue()
            )
        }
    }
}
