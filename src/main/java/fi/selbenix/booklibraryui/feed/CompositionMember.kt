package fi.selbenix.booklibraryui.feed

import fi.selbenix.common.Guid
import fi.selbenix.common.GuidKotlinSerializer
import fi.selbenix.common.OptionalUrlSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.net.URL

// The plugin instantiates only Kotlin objects and classes, so the Java singleton is handed on through one.
@Suppress("UNCHECKED_CAST")
private object RecommendationsKSerializer :
    KSerializer<RecommendationsRequests?> by (RecommendationsSerializer.INSTANCE as KSerializer<RecommendationsRequests?>)

/**
 * One entry of a composition (or of a book's related items): a book list shown in a given style, a
 * single book, playlist or podcast, a link, a live stream, or a recommendations request. Every field
 * is optional; the style decides which of them the view uses.
 */
private object CompositionMemberUrlSerializer : KSerializer<URL?> by (OptionalUrlSerializer.INSTANCE as KSerializer<URL?>)

@Serializable
data class CompositionMember(
    val style: Style? = null,
    val title: String? = null,
    val description: String? = null,
    @SerialName("group_title")
    val groupTitle: String? = null,
    @SerialName("book_list_name")
    val bookListName: String? = null,
    @SerialName("book_id")
    @Serializable(with = GuidKotlinSerializer::class)
    val bookId: Guid? = null,
    @SerialName("playlist_id")
    @Serializable(with = GuidKotlinSerializer::class)
    val playlistId: Guid? = null,
    @SerialName("podcast_id")
    @Serializable(with = GuidKotlinSerializer::class)
    val podcastId: Guid? = null,
    @SerialName("image_url")
    @Serializable(with = CompositionMemberUrlSerializer::class)
    val imageUrl: URL? = null,
    val color: String? = null,
    @SerialName("text_color")
    val textColor: String? = null,
    @SerialName("dark_mode_color")
    val darkModeColor: String? = null,
    @SerialName("dark_mode_text_color")
    val darkModeTextColor: String? = null,
    @SerialName("link_url")
    val linkUrl: String? = null,
    @SerialName("link_icon")
    val linkIcon: String? = null,
    @SerialName("link_text")
    val linkText: String? = null,
    @SerialName("stream_url")
    val streamUrl: String? = null,
    @SerialName("now_playing_url")
    val nowPlayingUrl: String? = null,
    @SerialName("customer_recommendations")
    @Serializable(with = RecommendationsKSerializer::class)
    val customerRecommendations: RecommendationsRequests? = null,
    @SerialName("product_recommendations")
    @Serializable(with = RecommendationsKSerializer::class)
    val productRecommendations: RecommendationsRequests? = null,
) : java.io.Serializable {
    @Serializable
    enum class Style {
        @SerialName("horizontal") HORIZONTAL,
        @SerialName("inline") INLINE,
        @SerialName("link") LINK,
    }

    /** The request that is fetched for this member: customer recommendations win over product ones. */
    val recommendations: RecommendationsRequests?
        get() = customerRecommendations ?: productRecommendations

    val hasRecommendations: Boolean
        get() = recommendations != null
}
