/*
 * Holds a title's display data and exposes it to expression evaluation as a namespace that maps
 * component names to fields.
 */
package fi.selbenix.maggio.library.n3k

public data class TitleInfo(
    val title: String,
    val subtitle: String?,
    val brandImage: String?,
    val type: TitleType,
    val articleInfo: ArticleInfo,
) : EvaluationNamespace {
    /**
     * type is returned as a fixed string for each TitleType, and unknown component names give
     * null.
     */
    override fun get(component: String): Any? =
        when (component) {
            "title" -> title
            "subtitle" -> subtitle
            "brandImage" -> brandImage
            "type" ->
                when (type) {
                    TitleType.CAROUSEL -> "carousel"
                    TitleType.COLLECTION -> "collection"
                    TitleType.SMALL_LIST_GROUP -> "smallListGroup"
                }
            "articleInfo" -> articleInfo
            else -> null
        }
}
