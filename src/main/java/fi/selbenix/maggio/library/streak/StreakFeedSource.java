package fi.selbenix.maggio.library.streak;

import java.net.URL;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public interface StreakFeedSource {
    /**
     * Kotlin suspend function; the continuation parameter receives the result or failure.
     */
    Object fetchYesterday(URL feedUrl, Continuation continuation);

    Flow getFeedArticles();
}
