/*
 * Sets up offline caching of news by building a cache cleaner and a saved-articles cacher that
 * share one news cache, one feed-updates observer and one coroutine scope. Both helpers are
 * created in the constructor and do nothing until start is called, which starts the cleaner and
 * then the saved-articles cacher. stop also stops the shared observer before stopping both
 * helpers, although start never starts the observer itself.
 */
package fi.selbenix.maggio.library.news.cache;

import android.content.Context;

import fi.selbenix.maggio.library.news.NewsFeedsUpdatesObserver;
import fi.selbenix.maggio.library.news.NewsNetworking;

import java.net.URL;
import java.util.Collection;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

public final class NewsOfflinePrecacher {

    public static final int $stable = SectionSavedArticlesCacher.$stable | NewsOfflineCacheCleaner.$stable | NewsFeedsUpdatesObserver.$stable;

    private final NewsOfflineCacheCleaner cleaner;
    private final Collection<URL> newsFeedUrls;
    private final NewsFeedsUpdatesObserver newsFeedsUpdatesObserver;
    private final SectionSavedArticlesCacher savedCacher;

    public NewsOfflinePrecacher(Context context, NewsCache newsCache, Collection<URL> newsFeedUrls, NewsNetworking networking, NewsFeedsUpdatesObserver newsFeedsUpdatesObserver, Function0 shouldCacheSavedArticles, CoroutineScope scope) {
        this.newsFeedUrls = newsFeedUrls;
        this.newsFeedsUpdatesObserver = newsFeedsUpdatesObserver;
        // The cleaner gets only the cache, the observer and the scope; it has no access to the
        // feed URLs or to networking.
        this.cleaner = new NewsOfflineCacheCleaner(newsCache, newsFeedsUpdatesObserver, scope);
        // The saved-articles cacher gets everything the cleaner has, plus the context, feed URLs,
        // networking and the no-argument function shouldCacheSavedArticles.
        this.savedCacher = new SectionSavedArticlesCacher(context, newsCache, newsFeedUrls, networking, newsFeedsUpdatesObserver, shouldCacheSavedArticles, scope);
    }

    public final Collection<URL> getNewsFeedUrls() {
        return this.newsFeedUrls;
    }

    public final void start() {
        this.cleaner.start();
        this.savedCacher.start();
    }

    public final void stop() {
        // The observer is stopped first, so neither helper receives feed updates while it is being
        // stopped.
        this.newsFeedsUpdatesObserver.stop();
        this.cleaner.stop();
        this.savedCacher.stop();
    }
}
