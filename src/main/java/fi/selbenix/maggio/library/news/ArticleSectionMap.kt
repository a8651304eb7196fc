/*
 * Finds which section's identifier set contains an article; the first matching entry wins,
 * otherwise null.
 */
package fi.selbenix.maggio.library.news

class ArticleSectionMap(private val map: Map<String, Set<String>>) {
    fun sectionForArticle(identifier: String): String? =
        map.entries.firstOrNull { identifier in it.value }?.key

    companion object {
        fun empty(): ArticleSectionMap = ArticleSectionMap(emptyMap())
    }
}
