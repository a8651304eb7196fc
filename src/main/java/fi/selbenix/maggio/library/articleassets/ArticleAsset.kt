/*
 * Pairs an asset's local file name with its remote URL, serialized by ArticleAssetSerializer.
 */
package fi.selbenix.maggio.library.articleassets

import java.net.URL
import kotlinx.serialization.Serializable

@Serializable(with = ArticleAssetSerializer::class)
data class ArticleAsset @Suppress("UNUSED") constructor(
        val localName: String,
        val remoteUrl: URL
)
