/*
 * Holds the latest news feed for one URL and drives its downloads through a NewsFeedDownloader,
 * which reports back through onNewsFeedDownloaded. Update requests pass through skip rules for the
 * background and invisible states, and a skipped request re-posts the current feed instead of
 * downloading. Each result goes to two listener groups: feed update listeners and the shared flow
 * receive the feed itself, while provider listeners get loaded, failed and new-content events.
 * Only preload sets the updating flag, and a download report clears it, so repeated preloads start
 * one download at a time.
 */
package fi.selbenix.maggio.library.news;

import fi.selbenix.common.utils.RichieErrorReporting;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

public final class NewsFeedProviderImpl implements NewsFeedProvider, NewsFeedDownloader.Listener {

    public static final int $stable = 8;

    private final String url;
    private final boolean skipUpdatesWhenInvisible;
    private final boolean skipUpdatesInBackground;
    private final Function0<Boolean> appIsInBackgroundProvider;
    private final Function0<Boolean> sectionIsVisibleProvider;

    /**
     * Both listener lists are copied before notifying, so a listener may add or remove itself
     * during a callback.
     */
    private final ArrayList<NewsFeedUpdateListener> newsFeedUpdateListeners;
    private final ArrayList<NewsFeedProviderListener> providerListeners = new ArrayList<>();
    private final NewsFeedDownloader newsFeedDownloader;

    /**
     * Null until the first download reports or the feed is cleared; after that it never becomes
     * null again, since a null download result falls back to an empty NewsFeed.
     */
    private NewsFeed feed;
    private boolean updating;

    private final MutableSharedFlow<NewsFeed> feedUpdatedPublisher;

    public NewsFeedProviderImpl(String url, boolean skipUpdatesWhenInvisible, boolean skipUpdatesInBackground, Function0<Boolean> appIsInBackgroundProvider, Function0<Boolean> sectionIsVisibleProvider, Function1<? super NewsFeedDownloader.Listener, ? extends NewsFeedDownloader> downloaderFactory) {
        this.url = url;
        this.skipUpdatesWhenInvisible = skipUpdatesWhenInvisible;
        this.skipUpdatesInBackground = skipUpdatesInBackground;
        this.appIsInBackgroundProvider = appIsInBackgroundProvider;
        this.sectionIsVisibleProvider = sectionIsVisibleProvider;
        this.newsFeedUpdateListeners = new ArrayList<>();
        // The factory receives this provider before feedUpdatedPublisher is assigned, so the
        // downloader must not call back while it is being built.
        this.newsFeedDownloader = (NewsFeedDownloader) downloaderFactory.invoke(this);

        // No replay and a one-slot buffer that drops the oldest value, so tryEmit never fails and
        // a slow collector sees only the latest feed; a feed emitted while nothing is collecting
        // is not kept.
        this.feedUpdatedPublisher = SharedFlowKt.MutableSharedFlow(0, 1,
                BufferOverflow.DROP_OLDEST);
    }

    private final void postFeedUpdated(NewsFeed feed) {
        ArrayList<NewsFeedUpdateListener> listeners = new ArrayList<>(this.newsFeedUpdateListeners);
        for (NewsFeedUpdateListener listener : listeners) {
            listener.onNewsFeedUpdated(this.getUrl(), feed);
        }
        this.feedUpdatedPublisher.tryEmit(feed);
    }

    /**
     * With skipUpdatesInBackground false, the background provider is never invoked.
     */
    private final boolean skipBackgroundUpdate() {
        return this.skipUpdatesInBackground && this.appIsInBackgroundProvider.invoke();
    }

    private final boolean skipInvisibleUpdate() {
        return this.skipUpdatesWhenInvisible && !((Boolean) this.sectionIsVisibleProvider.invoke()).booleanValue();
    }

    private final boolean skipUpdate() {
        return this.skipBackgroundUpdate() || this.skipInvisibleUpdate();
    }

    /**
     * The forced flag goes straight to the downloader: preload passes false, while update and the
     * forced path of updateOnlyIfNoContent pass true.
     */
    private final void updateContent(boolean forced) {
        this.newsFeedDownloader.download(forced);
    }

    public final void addListener(NewsFeedUpdateListener newsFeedUpdateListener) {
        this.newsFeedUpdateListeners.add(newsFeedUpdateListener);
    }

    public final void clearFeedAndCache() {
        // The empty feed is posted before the forced download starts, so listeners see the cleared
        // content at once.
        this.feed = new NewsFeed();
        this.newsFeedDownloader.clearCache();
        this.postFeedUpdated(this.getFeed());
        this.update(true);
    }

    @Override
    public NewsFeed getFeed() {
        return this.feed;
    }

    @Override
    public Flow<NewsFeed> getFeedUpdated() {
        return this.feedUpdatedPublisher;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public void onNewsFeedDownloaded(NewsFeed feed) {
        this.updating = false;
        // The previous feed is kept so the new-content check below can compare hashes.
        NewsFeed previous = this.feed;
        if (feed != null) {
            this.feed = feed;
            RichieErrorReporting richieErrorReporting = RichieErrorReporting.INSTANCE;
            String url = getUrl();
            Collection items = feed.getItems();
            richieErrorReporting.addBreadcrumb("Feed " + url + " has been updated with " + (items != null ? Integer.valueOf(items.size()) : null) + " items");
        } else {
            RichieErrorReporting.INSTANCE.addBreadcrumb("Feed " + getUrl() + " has been updated with a null");
            // A failed download keeps any existing feed; only when there is none is an empty one
            // installed, so listeners are always posted a non-null feed here.
            if (getFeed() == null) {
                this.feed = new NewsFeed();
            }
        }
        this.postFeedUpdated(getFeed());
        for (NewsFeedProviderListener listener : new ArrayList<>(this.providerListeners)) {
            // For a null result each provider listener gets failed; otherwise it gets loaded and,
            // when content is new, new-content. Objects.equals treats two null hashes as equal, so
            // a feed without a hash counts as new only when there was no previous feed.
            if (feed == null) {
                listener.newsFeedProviderFeedFailed(this, false, new IllegalStateException("Feed " + getUrl() + " could not be loaded"));
                continue;
            }
            listener.newsFeedProviderFeedLoaded(this, false);
            // Content counts as new when there was none before or its hash has changed.
            if (previous == null || !java.util.Objects.equals(previous.getContentHash(), feed.getContentHash())) {
                listener.newsFeedProviderNewContentAvailable(this, true);
            }
        }
    }

    public final void addListener(NewsFeedProviderListener listener) {
        this.providerListeners.add(listener);
    }

    public final void removeListener(NewsFeedProviderListener listener) {
        this.providerListeners.remove(listener);
    }

    @Override
    public void preload() {
        // A skipped preload still posts the current feed, which is null before the first download.
        if (this.skipUpdate()) {
            this.postFeedUpdated(this.getFeed());
        } else if (!this.updating) {
            this.updating = true;
            this.updateContent(false);
        }
    }

    public final void removeListener(NewsFeedUpdateListener newsFeedUpdateListener) {
        this.newsFeedUpdateListeners.remove(newsFeedUpdateListener);
    }

    @Override
    public void update(boolean ignoreSkipIf) {
        // Passing true forces a download even in the background or invisible states; this path
        // neither checks nor sets updating.
        if (ignoreSkipIf || !this.skipUpdate()) {
            this.updateContent(true);
        } else {
            this.postFeedUpdated(this.getFeed());
        }
    }

    /**
     * Skipped: current feed posted. No feed and idle: forced download if forceDownload, else preload. Feed
     * present: it is posted. No feed while a download is running: nothing, because that download
     * will notify.
     */
    public final void updateOnlyIfNoContent(boolean forceDownload) {
        if (skipUpdate()) {
            this.postFeedUpdated(this.getFeed());
        } else if (this.getFeed() == null && !this.updating) {
            if (forceDownload) {
                updateContent(true);
            } else {
                // preload checks the skip rules again and sets updating before downloading.
                preload();
            }
        } else if (this.getFeed() != null) {
            this.postFeedUpdated(this.getFeed());
        }
    }

    public interface NewsFeedUpdateListener {
        void onNewsFeedUpdated(String url, NewsFeed newsFeed);
    }
}
