package fi.selbenix.maggio.library.news

import android.net.Uri

/**
 * What a local asset URL asks for. NewsArticleHttpUrlFactory builds these URLs: an article page
 * `<prefix>/article/<id>/article.html`, its own files `<prefix>/article/<id>/<path>`, and the app's
 * asset pack files `<prefix>/global/app-assets/<path>` or `<prefix>/article/<id>/app-assets/<path>`,
 * where an `injectionContext-<uuid>/` folder may stand before `app-assets/`. The asset pack's
 * mraid.js is answered with the injection context of that uuid.
 */
sealed class LocalAssetRequestTarget {
    data class ArticleId(val publisherId: String)

    data class AppAsset(val path: String) : LocalAssetRequestTarget()
    data class Article(val articleId: ArticleId) : LocalAssetRequestTarget()
    data class ArticleAsset(val articleId: ArticleId, val path: String) : LocalAssetRequestTarget()

    /**
     * The guid is "" when the URL carries no injection context.
     */
    data class Mraid(val articleId: ArticleId?, val injectionContextGuid: String) : LocalAssetRequestTarget()
}

object LocalAssetUrlParser {
    private const val INJECTION_CONTEXT = "injectionContext-"

    /**
     * Null when the path names neither the global assets nor an article.
     */
    fun parse(url: Uri): LocalAssetRequestTarget? {
        val segments = url.pathSegments
        val start = segments.indexOfFirst { it == "global" || it == "article" }
        if (start < 0) return null
        var rest = segments.drop(start + 1)
        val articleId = if (segments[start] == "article") {
            val id = rest.firstOrNull() ?: return null
            rest = rest.drop(1)
            LocalAssetRequestTarget.ArticleId(LocalAssetUrlInterceptor.decode(id))
        } else {
            null
        }
        var guid = ""
        if (rest.firstOrNull()?.startsWith(INJECTION_CONTEXT) == true) {
            guid = rest.first().removePrefix(INJECTION_CONTEXT)
            rest = rest.drop(1)
        }
        if (rest.firstOrNull() == "app-assets") {
            val path = rest.drop(1).joinToString("/")
            return when {
                path.isEmpty() -> null
                path == "mraid.js" -> LocalAssetRequestTarget.Mraid(articleId, guid)
                else -> LocalAssetRequestTarget.AppAsset(path)
            }
        }
        if (articleId == null || rest.isEmpty()) return null
        val path = rest.joinToString("/")
        return if (path == "article.html") {
            LocalAssetRequestTarget.Article(articleId)
        } else {
            LocalAssetRequestTarget.ArticleAsset(articleId, path)
        }
    }
}
