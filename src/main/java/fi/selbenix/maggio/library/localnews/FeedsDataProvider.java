/*
 * Builds feed data with a new FeedsUpdateTracker over the given providers and scope on every call
 * and returns that tracker's update Single. The latest tracker is kept in a field, which replaces
 * any earlier one.
 */
package fi.selbenix.maggio.library.localnews;

import fi.selbenix.maggio.library.news.NewsFeedProviderImpl;
import fi.selbenix.rxjava.Single;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

public final class FeedsDataProvider {
    public static final int $stable = 8;
    private FeedsUpdateTracker tracker;
    private final List<NewsFeedProviderImpl> providers;
    private final CoroutineScope scope;

    public FeedsDataProvider(List<NewsFeedProviderImpl> providers, CoroutineScope scope) {
        this.providers = providers;
        this.scope = scope;
    }

    public final Single<List<String>> feedsData() {
        FeedsUpdateTracker feedsUpdateTracker = new FeedsUpdateTracker(this.providers, this.scope);
        this.tracker = feedsUpdateTracker;
        return feedsUpdateTracker.update();
    }
}
