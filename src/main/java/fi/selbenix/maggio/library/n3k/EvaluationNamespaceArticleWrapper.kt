/*
 * Exposes a news feed article to expression evaluation as a property namespace. get maps each
 * known property name to an article field or to a value derived from it. Any unknown name falls
 * back to the article's raw value map. Nested results come back as further namespaces, so lookups
 * can chain into raw values, child articles and paywall access.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.Log
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.maggio.library.news.NewsImageCrop
import fi.selbenix.maggio.library.news.NewsSectionFeedArticle

internal class EvaluationNamespaceArticleWrapper(
    val article: NewsSectionFeedArticle,
) : EvaluationNamespace {
    /**
     * Built on the first "raw" lookup and reused after that; it is null when the article has no
     * raw values.
     */
    private val rawValuesNamespace: MapNamespace? by lazy {
        article.rawValues?.let { MapNamespace(it) }
    }

    init {
        // Only warns, so the wrapper is still built; raw-backed properties then return null.
        if (article.rawValues == null) {
            Log.warn("Article `rawValues` is null")
        }
    }

    override fun get(property: String): Any? {
        return when (property) {
            "title" -> article.title
            "lead" -> article.headlineSummary
            "summary" -> article.headlineSummary
            "date" -> article.date
            "raw" -> rawValuesNamespace
            "publisherID" -> article.publisherId
            "image_url" -> {
                val imageUrl = article.listImageUrl
                // With no thumbnail crop this is null, so the plain list image URL is returned
                // instead. Centering applies only when a URL exists and raw URLs are not
                // requested.
                val scaledImageUrl = article.thumbnailCrop?.let {
                    if (imageUrl != null && article.useRawListImageUrl != true) {
                        ScaledImageUrlProvider.centeredImageUrl(
                            url = imageUrl,
                            centerX = it.centerX,
                            centerY = it.centerY,
                        )
                    } else {
                        imageUrl
                    }
                }
                scaledImageUrl ?: article.listImageUrl
            }
            "image_width" -> article.imageWidth
            "image_height" -> article.imageHeight
            "image_metadata" -> article.imageMetadata
            "image_crop" -> article.imageCrop?.let {
                // A present crop maps to its name; a missing crop reads as "none".
                when (it) {
                    NewsImageCrop.CIRCLE -> "circle"
                }
            } ?: "none"
            "list_group_title" -> article.listGroupTitle
            "list_layout_style" -> article.layoutStyle
            "collection_header_title" -> article.collectionTitle
            "collection_header_subtitle" -> article.collectionSubtitle
            "collection_header_icon_asset" -> article.collectionIconAsset
            "status_label_color" -> article.statusLabelColor()
            "children" -> EvaluationNamespaceCollectionWrapper(
                collection = article.children?.map { EvaluationNamespaceArticleWrapper(it) }
                    ?: emptyList<EvaluationNamespaceArticleWrapper>(),
            )
            "video_url", "videoURL" -> article.rawValues?.get("video_url")
            "videoWidth", "video_width" -> article.rawValues?.get("video_width")
            "videoHeight", "video_height" -> article.rawValues?.get("video_height")
            "videoAspectRatio", "video_aspect_ratio" -> {
                // Each dimension must already be a Double, so an Int or missing value turns the
                // cast to null and yields 16/9, about 1.78. For example, 1080.0 by 1920.0 gives
                // 0.5625.
                val videoWidth = article.rawValues?.get("video_width") as? Double
                val videoHeight = article.rawValues?.get("video_height") as? Double
                // Falls back to 16:9 when either dimension is missing
                (videoHeight?.let { videoWidth?.div(it) })
                    ?: (16 / 9.0)
            }
            "metered_paywall" -> EvaluationNamespaceMeteredPaywallAccessWrapper(article.getMeteredPaywallAccess())
            else -> return article.rawValues?.get(property)
        }
    }
}
