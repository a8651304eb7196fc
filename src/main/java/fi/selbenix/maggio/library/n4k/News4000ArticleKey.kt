/*
 * Value key for an article: publisher id plus original index.
 */
package fi.selbenix.maggio.library.n4k

data class News4000ArticleKey(
    val publisherId: String,
    val originalIndex: Int,
)
