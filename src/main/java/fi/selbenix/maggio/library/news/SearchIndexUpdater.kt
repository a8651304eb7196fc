package fi.selbenix.maggio.library.news

/** A plain-text article of the news feeds, as the search index holds it. */
data class Article(val title: String, val synopsis: String, val source: String?, val body: String)

/** A search-index entry that names one article. */
interface TextArticle {
    val articleId: String
}

/** A named group of search-index entries. */
interface TextSectionItem {
    val name: String
    val articles: MutableList<TextArticle>
}

/** A feed entry that stands for a category's own front; its publisherId names that front. */
interface NewsSectionCategory : NewsItem {
    val publisherId: String?
}

/**
 * The app's search index of its news feeds: each update replaces the sections item and the
 * articles as a whole.
 */
class SearchIndexUpdater {
    @Volatile
    var section: TextSectionItem? = null
        private set

    @Volatile
    var articles: List<Article> = emptyList()
        private set

    fun createOrUpdate(section: TextSectionItem, articles: Array<Article>) {
        this.section = section
        this.articles = articles.toList()
    }
}
