/*
 * Adapts the controller's articlesForIndexes method into a plain function value taking a
 * collection of list indexes.
 */
package fi.selbenix.maggio.library.news

@Suppress("unused")
private class ArticlesForIndexesFunction(private val controller: News3000ListController) : (Collection<NewsListIndex>) -> List<NewsSectionFeedArticle> {

    override operator fun invoke(p1: Collection<NewsListIndex>): List<NewsSectionFeedArticle> {
        return (controller.articlesForIndexes(p1))
    }
}
