/*
 * Describes a podcast and its episodes for kotlinx serialization, mapping snake_case keys to
 * Kotlin properties. Its nullable URL and Date properties go through the two private serializers,
 * which pass the work to shared serializers.
 */
package fi.selbenix.booklibraryui.feed

import fi.selbenix.common.DateSerializer
import fi.selbenix.common.Guid
import fi.selbenix.common.GuidKotlinSerializer
import fi.selbenix.common.OptionalUrlSerializer
import java.net.URL
import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Forwards every KSerializer call to OptionalUrlSerializer.INSTANCE, cast so it can be named on
 * URL? properties.
 */
private object PodcastUrlSerializer : KSerializer<URL?> by (OptionalUrlSerializer.INSTANCE as KSerializer<URL?>)
/**
 * Builds one DateSerializer when the object is first used and forwards every call to it.
 */
private object PodcastDateSerializer : KSerializer<Date?> by (DateSerializer() as KSerializer<Date?>)

/**
 * Properties without SerialName, such as guid, title, description and episodes, use their Kotlin
 * names as keys.
 */
@Serializable
data class Podcast(
        @Serializable(with = GuidKotlinSerializer::class)
        val guid: Guid,
        val title: String,
        val description: String?,
        @SerialName("html_description")
        val htmlDescription: String?,
        @SerialName("cover_url")
        @Serializable(with = PodcastUrlSerializer::class)
        val coverUrl: URL?,
        @SerialName("rss_feed_url")
        @Serializable(with = PodcastUrlSerializer::class)
        val rssFeedUrl: URL?,
        @SerialName("last_modified")
        @Serializable(with = PodcastDateSerializer::class)
        val lastModifiedDate: Date?,
        @SerialName("publication_date")
        @Serializable(with = PodcastDateSerializer::class)
        val publicationDate: Date?,
        val episodes: List<PodcastEpisode>?,
)
