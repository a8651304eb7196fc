/*
 * Describes one podcast episode as serializable metadata, mapping snake_case keys to properties
 * and implementing Metadata with fixed flags that mark it as podcast audio with no book editions.
 * Private serializer objects wrap shared URL and date serializers so annotations can refer to them
 * by class. Nullable cover sizes read from the payload are exposed as plain ints, and free access
 * is worked out on each read by comparing the availability periods with the current clock.
 */
package fi.selbenix.booklibraryui.feed

import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.DateSerializer
import fi.selbenix.common.Guid
import fi.selbenix.common.GuidKotlinSerializer
import fi.selbenix.common.OptionalUrlSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.net.URL
import java.util.Date

private object PodcastEpisodeUrlSerializer : KSerializer<URL?> by (OptionalUrlSerializer.INSTANCE as KSerializer<URL?>)
/**
 * Nullable date form, used for last_modified and publication_date, which may be absent.
 */
private object PodcastEpisodeDateSerializer : KSerializer<Date?> by (DateSerializer() as KSerializer<Date?>)
/**
 * Non-null date form for period bounds, so a period without a start or end date cannot be decoded.
 */
private object PodcastEpisodePeriodDateSerializer : KSerializer<Date> by DateSerializer()

@Serializable
data class PodcastEpisode(
    @Serializable(with = GuidKotlinSerializer::class)
    override val guid: Guid,
    override val title: String,
    @SerialName("series_title") val seriesTitle: String?,
    @Serializable(with = GuidKotlinSerializer::class)
    @SerialName("series_guid") val seriesGuid: Guid,
    val author: String?,
    override val description: String?,
    @SerialName("html_description") val htmlDescription: String?,
    @Serializable(with = PodcastEpisodeUrlSerializer::class)
    @SerialName("cover_url") override val coverUrl: URL?,
    @SerialName("cover_width") private val _coverWidth: Int?,
    @SerialName("cover_height") private val _coverHeight: Int?,
    @Serializable(with = PodcastEpisodeUrlSerializer::class)
    @SerialName("audio_url") val audioUrl: URL?,
    @Serializable(with = PodcastEpisodeDateSerializer::class)
    @SerialName("last_modified") val lastModifiedDate: Date?,
    @Serializable(with = PodcastEpisodeDateSerializer::class)
    @SerialName("publication_date") override val publicationDate: Date?,
    @SerialName("audio_duration") override val audioDuration: Int?,
    @SerialName("audio_length") val audioLength: Long?,
    @SerialName("audio_pkgs") val packages: Packages?,
    @SerialName("availability_periods") val availabilityPeriods: List<PodcastEpisode.AvailabilityPeriod>?,
    @SerialName("rss_guid") val rssGuid: String?,
    @SerialName("analytics_data") val analyticsData: PodcastEpisode.AnalyticsData?,
    @SerialName("share_url") val shareUrl: String?
) : Metadata {

    @Serializable
    data class AvailabilityPeriod(
        val type: Type,
        @Serializable(with = PodcastEpisodePeriodDateSerializer::class)
        @SerialName("start_date") val startDate: Date,
        @Serializable(with = PodcastEpisodePeriodDateSerializer::class)
        @SerialName("end_date") val endDate: Date
    ) : java.io.Serializable {

        @Serializable
        enum class Type {
            /**
             * These serial names are the values expected in the type field of each period.
             */
            @SerialName("free")
            FREE, @SerialName("paid")
            PAID
        }
    }

    @Serializable
    data class AnalyticsData(
        @SerialName("rss_guid") val rssGuid: String?,
    ) : java.io.Serializable

    override val authorOrArtist: String?
        get() = this.author

    override val hasEpub: Boolean
        get() = false

    override val hasAudiobook: Boolean
        get() = false

    override val hasEpub3: Boolean
        get() = false

    override val hasEdition: Boolean
        get() = false

    override val isMusic: Boolean
        get() = false

    override val isPodcast: Boolean
        get() = true

    override val hasAudio: Boolean
        get() = true

    // True only when packages is present and its asset is also non-null.
    val hasAudioPackages: Boolean
        get() = this.packages?.asset != null

    // A payload without cover_width yields 0 here rather than null.
    override val coverWidth: Int
        get() = this._coverWidth ?: 0

    override val coverHeight: Int
        get() = this._coverHeight ?: 0

    // Only the first currently active period decides whether the episode is free.
    override val isFreelyAvailable: Boolean
        get() {
            // A null period list skips this block and returns false.
            availabilityPeriods?.let { availabilityPeriods ->
                val now = Date()

                // The comparisons are strict, so a period whose start or end equals now exactly
                // does not count, and when periods overlap the earlier one in the list wins.
                val currentAvailabilityPeriod = availabilityPeriods.firstOrNull { availabilityPeriod ->
                    now.after(availabilityPeriod.startDate) && now.before(availabilityPeriod.endDate)
                }

                // If no period is active, the null type is not FREE, so the result is false.
                return currentAvailabilityPeriod?.type == PodcastEpisode.AvailabilityPeriod.Type.FREE
            }

            return false
        }

    // Fixed to PODCAST, in line with isPodcast returning true.
    override val kind: MediaKind
        get() = MediaKind.PODCAST
    }
