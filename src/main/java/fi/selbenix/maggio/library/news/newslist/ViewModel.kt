package fi.selbenix.maggio.library.news.newslist

import fi.selbenix.maggio.library.news.NewsFeed

/**
 * What a news list shows: the central progress bar, the loading-failed view, the list itself
 * (with the pull-to-refresh spinner) and the feed to show in it.
 */
class ViewModel private constructor(
    val isProgressBarVisible: Boolean,
    val isLoadingFailedViewVisible: Boolean,
    val isGridViewVisible: Boolean,
    val isRefreshing: Boolean,
    val newsFeed: NewsFeed?,
) {
    companion object {
        /**
         * First load. With disableScrolling the list is hidden until content arrives; otherwise it
         * stays shown, e.g. while a remote data update runs.
         */
        fun newLoadingViewModel(disableScrolling: Boolean) =
            ViewModel(true, false, !disableScrolling, false, null)

        fun newLoadingFailedViewModel() = ViewModel(false, true, false, false, null)

        fun newLoadedViewModel(feed: NewsFeed?) = ViewModel(false, false, true, false, feed)

        /**
         * A loaded list that is being fetched again; a null feed keeps the list's content.
         */
        fun newRefreshingViewModel(feed: NewsFeed?) = ViewModel(false, false, true, true, feed)
    }
}
