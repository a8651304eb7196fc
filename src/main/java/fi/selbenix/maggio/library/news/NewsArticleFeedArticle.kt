package fi.selbenix.maggio.library.news

import com.google.gson.annotations.SerializedName
import fi.selbenix.maggio.library.news.model.NewsAsset
import fi.selbenix.maggio.library.news.model.NewsPhoto
import java.util.UUID

/**
 * A single article as the article service describes it: who may read it (access entitlements,
 * whether the meter may open it, whether its paywall is an overlay) and how it is shared.
 * rawValues holds the article's plain JSON fields for analytics and is not read by Gson.
 */
data class NewsArticleFeedArticle(
    @SerializedName("publisher_id") val publisherId: String,
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String? = null,
    @SerializedName("share_link_url") val shareLinkUrl: String? = null,
    @SerializedName("access_entitlements") val accessEntitlements: List<String>? = null,
    @SerializedName("metered") val metered: Boolean? = null,
    @SerializedName("prefers_overlay_paywall") val prefersOverlayPaywall: Boolean = false,
    @SerializedName("content_external_url") private val contentExternalUrl: String? = null,
    /** The files that the article's HTML loads and the photos of its galleries, which are kept with it offline. */
    @SerializedName("assets") val assets: List<NewsAsset>? = null,
    @SerializedName("photos") val photoGalleries: List<List<NewsPhoto>>? = null,
) {
    /** The web page that the article shows in place of its own HTML, when it has one. */
    fun getContentExternalUrl(): String? = contentExternalUrl?.takeIf { it.isNotEmpty() }

    fun shouldBeLoadedFromExternalUrl(): Boolean = getContentExternalUrl() != null

    @Transient
    var rawValues: Map<String, Any>? = null

    /**
     * Throws IllegalArgumentException when id is not in UUID form.
     */
    fun uuid(): UUID = UUID.fromString(id)
}
