/*
 * Supplies feed articles, both as a flow and as a suspend-compiled one-shot fetch from a feed URL.
 */
package fi.selbenix.maggio.library.streak;

import java.net.URL;
import java.util.List;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public interface StreakFeedSource {
    Object fetchYesterday(URL feedUrl, Continuation<? super List<StreakFeedArticle>> continuation);

    Flow<List<StreakFeedArticle>> getFeedArticles();
}
