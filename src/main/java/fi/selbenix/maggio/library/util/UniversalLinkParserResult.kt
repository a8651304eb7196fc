/*
 * Models the results a universal link parse can yield as one sealed set of cases, from None and
 * OpenApp through section, edition, article, podcast, book and live audio targets. SectionFrontUrl
 * alone is Parcelable: its constructor reads fields in the order writeToParcel writes them, and
 * urlWithBase rebuilds a URL string from its path and params. LiveAudio supports both kotlinx and
 * Java serialization.
 */
package fi.selbenix.maggio.library.util

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import fi.selbenix.common.Guid
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import java.net.URL

sealed interface UniversalLinkParserResult {
    object None : UniversalLinkParserResult
    data class OpenApp(val url: String) : UniversalLinkParserResult
    class SectionFront(val tabId: String) : UniversalLinkParserResult
    class SectionFrontUrl(
        val path: String,
        val params: Map<String, Any>,
        val url: String
    ): UniversalLinkParserResult, Parcelable {

        /**
         * Reads path, then a count n and n key/value pairs, then url. For n = 0, 1..0 is empty, so
         * an empty map round-trips. Changing the order here or in writeToParcel breaks the round
         * trip.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            (1..parcel.readInt()).associate { parcel.readString()!! to parcel.readValue(SectionFrontUrl::class.java.classLoader) as Any },
            parcel.readString()!!
        )

        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(path)
            // The count goes first so the reader knows how many pairs follow. Values go through
            // writeValue, so each must be a type Parcel can write.
            parcel.writeInt(params.size)
            params.forEach {
                parcel.writeString(it.key)
                parcel.writeValue(it.value)
            }
            parcel.writeString(url)
        }

        companion object CREATOR : Parcelable.Creator<SectionFrontUrl> {
            override fun createFromParcel(parcel: Parcel) = SectionFrontUrl(parcel)
            override fun newArray(size: Int) = arrayOfNulls<SectionFrontUrl>(size)
        }

        fun urlWithBase(base: String?): String = if (base != null) {
            Uri.parse(base).buildUpon()
                .also { it.appendEncodedPath(path) }
                .also {
                    params.forEach { entry ->
                        it.appendQueryParameter(entry.key, entry.value.toString())
                    }
                }
                .build().toString()
        } else {
            Uri.parse(path).buildUpon()
                .also {
                    params.forEach { entry ->
                        it.appendQueryParameter(entry.key, entry.value.toString())
                    }
                }
                .build().toString()
        }
    }
    class SectionAsset(val name: String) : UniversalLinkParserResult
    class WebViewAsset(val name: String, val fragment: String?) : UniversalLinkParserResult
    sealed class Edition : UniversalLinkParserResult {
        data class Id(val id: String, val page: Int) : Edition()
        data class Title(val title: String, val productTag: String, val page: Int) : Edition()
    }
    class Article(val id: String) : UniversalLinkParserResult
    class Podcast(val seriesId: String, val episodeId: String?) : UniversalLinkParserResult
    class PodcastSeries(val url: String) : UniversalLinkParserResult
    class PodcastEpisode(val id: String, val mode: Mode) : UniversalLinkParserResult {
        enum class Mode {
            OpenDetailView,
            Play
        }
    }

    data class Book(val id: Guid) : UniversalLinkParserResult

    /**
     * URL has no built-in kotlinx serializer, so coverArtUrl names a custom one.
     */
    @Serializable
    data class LiveAudio(
        val url: String,
        val isLive: Boolean,
        val fullPlayer: Boolean,
        val title: String,
        val subtitle: String?,
        val miniplayerTitle: String,
        @Serializable(with = OptionalUrlSerializer::class)
        val coverArtUrl: URL?
    ) : UniversalLinkParserResult, java.io.Serializable
}

// The plugin needs a Kotlin serializer class: this delegates to the common Java one.
@Suppress("UNCHECKED_CAST")
private object OptionalUrlSerializer : KSerializer<URL?> by (fi.selbenix.common.OptionalUrlSerializer.INSTANCE as KSerializer<URL?>)
