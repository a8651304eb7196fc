/*
 * Passes one article context from a saver to a single later reader: consumeContext returns the
 * stored value and clears it, so a second call returns null until saveContext runs again.
 */
package fi.selbenix.maggio.library.news;

public final class CurrentlyOpenArticleIdHolder {
    public static final CurrentlyOpenArticleIdHolder INSTANCE = new CurrentlyOpenArticleIdHolder();

    private CurrentlyOpenArticleIdHolder() {}

    private static ArticleContext articleContext;
    public final ArticleContext consumeContext() {
        ArticleContext result = articleContext;
        articleContext = null;
        return result;
    }

    public final void saveContext(ArticleContext articleContext) {
        CurrentlyOpenArticleIdHolder.articleContext = articleContext;
    }

}
