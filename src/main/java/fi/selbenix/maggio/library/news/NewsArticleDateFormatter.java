/*
 * Builds the date text for a news article from its original and updated dates, combining both in a
 * localized placeholder string only when they format differently.
 */
package fi.selbenix.maggio.library.news;

import fi.selbenix.maggio.library.util.StringProvider;
import fi.selbenix.n3kshared.R;

public final class NewsArticleDateFormatter implements NewsArticleDateFormatting {
    private final DateFormatter dateFormatter;
    private final StringProvider stringProvider;

    public NewsArticleDateFormatter(DateFormatter dateFormatter, StringProvider stringProvider) {
        this.dateFormatter = dateFormatter;
        this.stringProvider = stringProvider;
    }

    @Override
    public String formatDate(NewsSectionFeedArticle article) {
        String formattedOriginalDate = dateFormatter.getFormattedDate(article.date);
        String formattedUpdatedDate = dateFormatter.getFormattedDate(article.getUpdatedDate());
        // The comparison is on formatted text, so two different timestamps that produce the same
        // string show only the original date.
        if (formattedOriginalDate != null && formattedUpdatedDate != null && !formattedOriginalDate.equals(formattedUpdatedDate)) {
            return stringProvider.getString(R.string.ui_article_news_updated_data_placeholder, formattedOriginalDate, formattedUpdatedDate);
        } else if (formattedOriginalDate != null) {
            return formattedOriginalDate;
        } else {
            return null;
        }
    }
}
