/*
 * Accumulates article read dates and a set of non-countable article ids across successive feed
 * batches. Each merge keeps the later date per id, and get hides the date of any id currently
 * marked non-countable. Nothing removes a stored date, so it reappears if a later batch marks that
 * id countable again.
 */
package fi.selbenix.maggio.library.streak;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class StreakArticleDateIndex {
    private final Map<String, Instant> dates;
    private final Set<String> mutableNonCountableIds;

    public StreakArticleDateIndex() {
        dates = new LinkedHashMap();
        mutableNonCountableIds = new LinkedHashSet();
    }

    public final void merge(StreakFeedArticles datedArticles) {
        merge(datedArticles.getDates());
        // The removal runs before the addition, so an id that one batch lists as both countable
        // and non-countable ends up non-countable.
        mutableNonCountableIds.removeAll(datedArticles.getCountableIds());
        mutableNonCountableIds.addAll(datedArticles.getNonCountableIds());
    }

    public final void merge(List<StreakFeedArticle> articles, StreakArticleDateResolver resolver) {
        merge(resolver.feedArticles(articles));
    }

    /** Keeps the later of two dates. */
    public static Instant latest(Instant first, Instant second) {
        // On a tie the first argument is returned.
        if (first.compareTo(second) >= 0) {
            return first;
        }
        return second;
    }

    public final void merge(Map<String, Instant> incoming) {
        for (Map.Entry<String, Instant> entry : incoming.entrySet()) {
            String id = entry.getKey();
            Instant date = entry.getValue();
            // Map.merge stores the date for a new id and otherwise keeps the later of the stored
            // and incoming dates.
            dates.merge(id, date, StreakArticleDateIndex::latest);
        }
    }

    public final Instant get(String articleId) {
        Instant readAt = dates.get(articleId);
        if (readAt == null) {
            return null;
        }
        if (!isCountable(articleId)) {
            return null;
        }
        return readAt;
    }

    public final Set<String> getNonCountableIds() {
        // Returns a copy, so callers cannot change the index through it.
        return CollectionsKt.toSet(mutableNonCountableIds);
    }

    public final boolean isCountable(String articleId) {
        return !mutableNonCountableIds.contains(articleId);
    }
}
