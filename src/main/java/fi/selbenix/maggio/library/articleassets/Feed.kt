/*
 * Holds the article assets of one feed, and FeedSerializer handles its JSON form.
 */
package fi.selbenix.maggio.library.articleassets

import kotlinx.serialization.Serializable

@Serializable(with = FeedSerializer::class)
internal data class Feed(
    val assets: List<ArticleAsset>
)
