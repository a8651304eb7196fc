/*
 * Connects a SearchView to a SearchNewsInteractor and shows its results in a
 * News3000ListController. A submitted query sets a loading state and calls interactor.update.
 * Results arrive through the interactor's content stream, which refills the list, scrolls to the
 * top and picks the background color, with a toast when the result is empty. Pull-to-refresh
 * reruns the stored query. The query and last feed live in the companion object, so a recreated
 * controller restores them. cleanup ends every subscription.
 */
package fi.selbenix.maggio.library.news

import android.app.Activity
import android.content.res.Configuration
import android.view.Gravity
import android.widget.Toast

import androidx.appcompat.widget.SearchView

import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.ui.runIfInternet
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.model.TabGroupConfigProvider
import fi.selbenix.maggio.library.news.newslist.ViewModel
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MFragmentSearchNewsBinding
import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.maggio.library.ui.RemoteDataUpdateCoordinator
import fi.selbenix.rxjava.disposables.CompositeDisposable

import kotlinx.coroutines.CoroutineScope

internal class SearchNewsFragmentController(
    private val activity: Activity,
    private val binding: MFragmentSearchNewsBinding,
    private val scope: CoroutineScope,
    private val userProfile: UserProfile,
    private val remoteDataUpdateCoordinator: RemoteDataUpdateCoordinator,
    private val newsArticleOpenerFactory: NewsArticleOpenerFactory,
    tabGroupConfigProvider: TabGroupConfigProvider,
    groupName: String,
    groupKey: String?,
) {
    /**
     * Holds every subscription made by this controller, so that cleanup can dispose them together.
     */
    private val disposeBag = CompositeDisposable()
    private var interactor: SearchNewsInteractor? = null
    /**
     * Stays null when configureListController returns early because no news tab configuration
     * exists, which is why every use is null-safe.
     */
    private var newsListViewController: News3000ListController? = null
    private val searchView: SearchView = binding.mSearchNewsSearchView

    init {
        // Restores the query kept in the companion object, and passes false so that restoring it
        // does not submit a search.
        searchView.setQuery(currentQuery, false)
        customizeSearchView(searchView)
        configureSearchView(searchView)

        // A null groupKey or a missing group config leaves searchFeedId and name null, so the
        // interactor is built with a null feed id.
        val config = groupKey?.let { tabGroupConfigProvider.getGroupConfig(it) }

        interactor =
            SearchNewsInteractor(groupName, config?.searchFeedId).apply {
                // The list controller is created later, in configureListController, so an emission
                // before then only reaches the color calls and currentFeed, and the color calls do
                // nothing while it is null.
                getContentAvailable().subscribeBy {
                    newsListViewController?.apply {
                        setViewModel(ViewModel.newLoadedViewModel(feed = it.feed))
                        onFeedUpdated(it.feed)
                        scrollToTop()
                    }
                    // A null feed or null items fails the == true check, so it takes the active
                    // color and shows no toast; only an empty item list counts as an empty result.
                    if (it.feed?.items?.isEmpty() == true) {
                        setInactiveColor()
                        showEmptyResultsToast()
                    } else {
                        setActiveColor()
                    }
                    currentFeed = it.feed
                }.disposeIn(disposeBag)
            }

        // Runs after interactor is assigned, because the refresh subscription made in there calls
        // interactor.refresh.
        configureListController(config?.searchFeedId, groupKey, config?.name)
    }

    fun cleanup() {
        searchView.clearFocus()
        newsListViewController?.viewDidDisappear()
        disposeBag.dispose()
    }

    fun onTabVisibilityChanged(isVisible: Boolean) {
        // Setting iconified to true and then false expands the field. This happens only when both
        // the visible text and the stored query are empty, so a restored search is left as it is.
        if (isVisible && searchView.query?.isEmpty() == true && currentQuery.isEmpty()) {
            searchView.isIconified = true
            searchView.isIconified = false
        }
    }

    fun onConfigurationChanged(config: Configuration) {
        newsListViewController?.onConfigurationChanged(config)
    }

    private fun configureListController(
        feedId: String?,
        groupKey: String?,
        groupName: String?,
    ) {
        // Without a news tab that has a feed config, no list is created and search results have
        // nowhere to show.
        val feedConfig =
            userProfile.tabConfigurations?.find { it.isNewsTab }?.newsFeedConfig ?: return

        val backgroundCachePrefix = "search"
        // Takes the first non-null value; for example, a null feedId with groupKey "k1" gives
        // "k1", and all three null gives "search".
        val cacheKeyFeedIdentifier = feedId ?: groupKey ?: groupName ?: backgroundCachePrefix

        val listController =
            News3000ListController(
                activity = activity,
                userProfile = userProfile,
                feedConfiguration = feedConfig,
                section = backgroundCachePrefix,
                groupId = groupKey,
                feedStylingId = cacheKeyFeedIdentifier,
                view = binding.root,
                contentView = binding.mN3kContentView,
                feedUrl = null,
                bannerAdViewProvider = null,
                articleOpener = { article ->
                    newsListViewController?.setViewModel(
                        ViewModel.newLoadingViewModel(
                            disableScrolling = !remoteDataUpdateCoordinator.isUpdating
                        )
                    )

                    newsArticleOpenerFactory
                        .newArticleOpener()
                        .also {
                            // With no opener available, the loading state set just above is
                            // reverted at once; otherwise the completion callback reverts it after
                            // opening.
                            if (it == null) {
                                newsListViewController?.setViewModel(ViewModel.newLoadedViewModel(feed = null))
                            }
                        }
                        ?.openRemoteArticle(
                            article = article,
                            source = NavigationSource.SectionFront(backgroundCachePrefix),
                            completion = { _ ->
                                newsListViewController?.setViewModel(
                                    ViewModel.newLoadedViewModel(feed = null)
                                )
                            },
                        )
                },
                scope = scope,
            )

        listController.requestFeedRefreshObservable.subscribeBy {
            // With a connection, the stored query is searched again; without one, only the refresh
            // indicator is cancelled.
            runIfInternet(activity, onConnected = { interactor?.refresh(currentQuery) }) {
                newsListViewController?.cancelRefreshing()
            }
        }.disposeIn(disposeBag)

        newsListViewController = listController
        // The list starts empty, and the kept feed is shown only when a non-empty query was kept
        // with it.
        newsListViewController?.setViewModel(ViewModel.newLoadedViewModel(feed = null))

        if (currentFeed != null && currentQuery.isNotEmpty()) {
            newsListViewController?.onFeedUpdated(currentFeed!!)
        }

        listController.viewDidAppear()

        // The inactive color is used even when a kept feed is shown; the active color comes only
        // with the next non-empty emission.
        setInactiveColor()

        listController.externalUrlOpenObservable.subscribeBy {
            CommonIntentLauncher.openUrlInExternalBrowser(it.toString(), activity)
        }.disposeIn(disposeBag)
    }

    private fun configureSearchView(searchView: SearchView) {
        searchView.setOnQueryTextListener(
            object : SearchView.OnQueryTextListener {
                // Returning false for non-empty text lets SearchView apply its default handling,
                // and no search is run until submit.
                override fun onQueryTextChange(newText: String): Boolean {
                    // Clearing the text empties the list and consumes the event. The stored query
                    // and feed are cleared too.
                    if (newText.isEmpty()) {
                        currentQuery = ""
                        currentFeed = null
                        interactor?.clear()
                        newsListViewController?.onFeedUpdated(
                            NewsFeedParser.emptyFeed()
                        )
                        newsListViewController?.setViewModel(ViewModel.newLoadedViewModel(feed = null))
                        setInactiveColor()
                        newsListViewController?.scrollToTop()
                        return true
                    }

                    currentQuery = newText

                    return false
                }

                override fun onQueryTextSubmit(newText: String): Boolean {
                    newsListViewController?.setViewModel(
                        ViewModel.newLoadingViewModel(
                            disableScrolling = !remoteDataUpdateCoordinator.isUpdating
                        )
                    )

                    // The results come back through the getContentAvailable subscription set up in
                    // init, not through this call.
                    interactor?.update(newText)

                    // Clearing focus takes the cursor out of the field after submitting.
                    searchView.clearFocus()

                    currentQuery = newText

                    return true
                }
            }
        )
    }

    private fun customizeSearchView(searchView: SearchView) {
        searchView.apply {
            setSubmitButtonEnabled(true)
            val searchHint = activity.getString(R.string.ui_news_search_hint)
            queryHint = searchHint
        }
    }

    private fun setActiveColor() {
        newsListViewController?.setBackgroundColor(ColorGroup.defaultBackground.colorForCurrentTheme(activity))
    }

    private fun setInactiveColor() {
        newsListViewController?.setBackgroundColor(activity.getColor(R.color.m_library_background))
    }

    private fun showEmptyResultsToast() {
        Toast.makeText(activity, activity.getString(R.string.ui_news_search_empty_result), Toast.LENGTH_LONG).apply {
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }

    companion object {
        // Kept across controller instances so the last search survives recreation
        private var currentFeed: NewsFeed? = null
        /**
         * Shared by every instance, so clearing or submitting in one controller changes what the
         * next one restores.
         */
        private var currentQuery = ""
    }
}
