/*
 * Declares the single operation that turns an article into displayable date text.
 */
package fi.selbenix.maggio.library.news;

public interface NewsArticleDateFormatting {
    String formatDate(NewsSectionFeedArticle newsSectionFeedArticle);
}
