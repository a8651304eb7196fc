/*
 * Turns news feed provider updates into view models for one listener, using a three-state machine.
 * The constructor registers with the provider, passes on the update-only-if-no-content flag and
 * posts a first model built from whatever feed the provider already holds. Later, a non-null feed
 * in onNewsFeedUpdated posts loaded content and a null feed posts a failure. Once content has been
 * shown, loading and failure models are dropped, so existing content is never replaced by a
 * spinner or an error. onDestroy undoes the registration made in the constructor.
 */
package fi.selbenix.maggio.library.news.newslist;

import fi.selbenix.maggio.library.news.NewsFeed;
import fi.selbenix.maggio.library.news.NewsFeedProviderImpl;
import fi.selbenix.maggio.library.ui.RemoteDataUpdateCoordinator;

import java.lang.ref.WeakReference;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.NoWhenBranchMatchedException;

public final class ViewModelUpdater implements NewsFeedProviderImpl.NewsFeedUpdateListener {

    public static final int $stable = 8;

    /**
     * Held weakly, so this updater does not keep the listener alive; once the listener is
     * collected, models are built but never delivered.
     */
    private final WeakReference<Listener> listener;
    private final NewsFeedProviderImpl newsFeedProvider;
    private final RemoteDataUpdateCoordinator remoteDataUpdateCoordinator;
    private ViewState viewState;

    public interface Listener {
        void onViewModelUpdate(ViewModel viewModel);
    }

    public ViewModelUpdater(NewsFeedProviderImpl newsFeedProvider, Listener viewModelUpdaterListener, boolean updateOnlyIfNoContent, RemoteDataUpdateCoordinator remoteDataUpdateCoordinator) {
        this.newsFeedProvider = newsFeedProvider;
        this.remoteDataUpdateCoordinator = remoteDataUpdateCoordinator;
        this.listener = new WeakReference<>(viewModelUpdaterListener);
        // Starting in INITIAL_LOADING means the content-loaded guard cannot block the first post.
        this.viewState = ViewState.VIEW_STATE_INITIAL_LOADING;
        // Registration happens before the initial post, so an update that arrives during
        // construction still reaches this updater.
        newsFeedProvider.addListener(this);
        newsFeedProvider.updateOnlyIfNoContent(updateOnlyIfNoContent);
        postInitialViewModel();
    }

    private final void postInitialViewModel() {
        NewsFeed feed = this.newsFeedProvider.getFeed();
        if (feed != null) {
            postViewModelUpdate(ViewState.VIEW_STATE_CONTENT_LOADED, feed);
        } else {
            postViewModelUpdate(ViewState.VIEW_STATE_INITIAL_LOADING, null);
        }
    }

    private final void postViewModelUpdate(ViewState viewState, NewsFeed newsFeed) {
        // Once content has been loaded, only further content updates are shown
        if (this.viewState == ViewState.VIEW_STATE_CONTENT_LOADED && viewState != ViewState.VIEW_STATE_CONTENT_LOADED) {
            return;
        }
        ViewModel newLoadingViewModel;
        switch (viewState) {
            case VIEW_STATE_INITIAL_LOADING:
                // The loading model gets the negation of isUpdating: while the coordinator is
                // updating it receives false, otherwise true.
                newLoadingViewModel = ViewModel.Companion.newLoadingViewModel(!this.remoteDataUpdateCoordinator.isUpdating());
                break;
            case VIEW_STATE_LOADING_FAILED:
                newLoadingViewModel = ViewModel.Companion.newLoadingFailedViewModel();
                break;
            case VIEW_STATE_CONTENT_LOADED:
                newLoadingViewModel = ViewModel.Companion.newLoadedViewModel(newsFeed);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // The state advances even when the listener is gone, so later failures are still filtered
        // after content has loaded.
        this.viewState = viewState;
        Listener listener = this.listener.get();
        if (listener != null) {
            listener.onViewModelUpdate(newLoadingViewModel);
        }
    }

    public final void onDestroy() {
        this.newsFeedProvider.removeListener(this);
    }

    @Override // fi.selbenix.maggio.library.news.NewsFeedProviderImpl.NewsFeedUpdateListener
    public void onNewsFeedUpdated(String feedId, NewsFeed newsFeed) {
        if (newsFeed != null) {
            postViewModelUpdate(ViewState.VIEW_STATE_CONTENT_LOADED, newsFeed);
        } else {
            // Example: after content has loaded, onNewsFeedUpdated(id, null) reaches the guard and
            // returns, so the listener keeps showing the old feed.
            postViewModelUpdate(ViewState.VIEW_STATE_LOADING_FAILED, null);
        }
    }

    public enum ViewState {
        VIEW_STATE_INITIAL_LOADING,
        VIEW_STATE_LOADING_FAILED,
        VIEW_STATE_CONTENT_LOADED;

        /**
         * The entries list is built once from values() and reused by getEntries.
         */
        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }
}
