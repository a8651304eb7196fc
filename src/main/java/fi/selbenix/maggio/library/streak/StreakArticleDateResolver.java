/*
 * Turns a tree of feed articles into per-article read dates plus countable and non-countable id
 * sets. The date method picks one instant for an article, and feedArticles walks the whole tree,
 * collecting the dates of countable articles keyed by publisher id.
 */
package fi.selbenix.maggio.library.streak;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class StreakArticleDateResolver {
    private final StreakCalendar calendar;

    public StreakArticleDateResolver(StreakCalendar calendar) {
        this.calendar = calendar;
    }

    /** Keeps the later of two dates. */
    public static Instant latest(Instant first, Instant second) {
        if (first.compareTo(second) >= 0) {
            return first;
        }
        return second;
    }

    public final Instant date(StreakFeedArticle article) {
        Instant editionDate = article.getDate();
        if (editionDate == null) {
            return null;
        }
        String rawDate = article.getRawDate();
        // A raw date shaped like yyyy-MM-dd that names a real day wins and maps to the start of
        // that day in the calendar's zone; otherwise the edition instant is kept. An article
        // without an edition date gets null even when its raw date is usable.
        LocalDate streakDay = rawDate != null ? StreakCalendarKt.streakDayOrNull(rawDate) : null;
        Instant resolved;
        if (streakDay != null) {
            resolved = calendar.startOfDay(streakDay);
        } else {
            resolved = editionDate;
        }

        return resolved;
    }

    public final Map<String, Instant> datedArticles(List<StreakFeedArticle> articles) {
        return feedArticles(articles).getDates();
    }

    public final StreakFeedArticles feedArticles(List<StreakFeedArticle> articles) {
        Map readAt = new LinkedHashMap();
        Set countableIds = new LinkedHashSet();
        Set<String> nonCountableIds = new LinkedHashSet<>();
        // Breadth-first walk: each removed article appends its children to the back of the queue,
        // so every descendant is visited.
        ArrayDeque<StreakFeedArticle> queue = new ArrayDeque<>(articles);

        while(!queue.isEmpty()) {
            StreakFeedArticle article = queue.removeFirst();
            queue.addAll(article.getChildren());
            if (!article.getStreakCountable()) {
                nonCountableIds.add(article.getPublisherId());
            } else {
                countableIds.add(article.getPublisherId());
                Instant date = this.date(article);
                if (date != null) {
                    String id = article.getPublisherId();
                    // When a publisher id occurs more than once, the later date is kept.
                    readAt.merge(id, date, (a, b) -> latest((Instant) a, (Instant) b));
                }
            }
        }

        LinkedHashMap countableReadAt = new LinkedHashMap(readAt);
        Collection keys = countableReadAt.keySet();
        // An id marked non-countable anywhere in the tree loses its date, even if another
        // occurrence of it is countable.
        keys.removeAll(nonCountableIds);
        return new StreakFeedArticles(
                java.util.Collections.unmodifiableMap(countableReadAt),
                SetsKt.plus(countableIds, (Iterable) nonCountableIds),
                nonCountableIds
        );
    }
}
