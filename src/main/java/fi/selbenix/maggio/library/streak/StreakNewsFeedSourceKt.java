/*
 * Converts a NewsFeed into StreakFeedArticle trees. Only NewsSectionFeedArticle items are taken,
 * and a null item list gives an empty result. The private overload recurses into each article's
 * children first, then keeps only the articles that have a non-empty publisher id.
 */
package fi.selbenix.maggio.library.streak;

import fi.selbenix.maggio.library.news.NewsFeed;
import fi.selbenix.maggio.library.news.NewsSectionFeedArticle;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

public final class StreakNewsFeedSourceKt {
    // Flattens the article tree; an article with a publisher id wraps its flattened children.
    private static final List<StreakFeedArticle> streakArticles(List<NewsSectionFeedArticle> articles) {
        ArrayList<StreakFeedArticle> result = new ArrayList<>();

        for (NewsSectionFeedArticle raw : articles) {
            List children = raw.getChildren();
            if (children == null) {
                children = CollectionsKt.emptyList();
            }

            List flattened = streakArticles(children);
            String publisherId = raw.getFeedPublisherId();
            // An article without a publisher id is dropped, but its flattened descendants move up
            // into its place; an article with an id becomes one node holding them as children. For
            // example, A (no id) with children B (id) and C (no id, with child D that has an id)
            // yields [B, D].
            if (publisherId != null && publisherId.length() > 0) {
                Date date = raw.date;
                Instant instant = date != null ? date.toInstant() : null;
                Map rawValues = raw.getRawValues();
                // The raw "date" value is passed on only when it is a String; any other type, or
                // no value, gives null.
                Object rawDate = rawValues != null ? rawValues.get("date") : null;
                flattened = CollectionsKt.listOf(new StreakFeedArticle(publisherId, instant,
                        rawDate instanceof String ? (String) rawDate : null, flattened, raw.getStreakCountable()));
            }

            CollectionsKt.addAll(result, flattened);
        }

        return result;
    }

    public static final List<StreakFeedArticle> streakArticles(NewsFeed feed) {
        Iterable items = feed.getItems();
        if (items == null) {
            items = CollectionsKt.emptyList();
        }

        ArrayList<NewsSectionFeedArticle> sectionArticles = new ArrayList<>();

        for (Object item : items) {
            if (item instanceof NewsSectionFeedArticle) {
                sectionArticles.add((NewsSectionFeedArticle) item);
            }
        }

        return streakArticles(sectionArticles);
    }
}
