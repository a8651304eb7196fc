package fi.selbenix.maggio.library.news

/**
 * Makes the article opener that links, pushes and search results open articles through; null
 * while the app config is not loaded.
 */
interface NewsArticleOpenerFactory {
    fun newArticleOpener(): NewsArticleOpener?
}
