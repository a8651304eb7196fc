/*
 * Drives the local news screen by choosing between a feed editor and a merged news list, and
 * builds the list lazily with one of two list controllers. The editor presenter and the feed
 * interactor call back into this controller through their listener interfaces. Interactor results
 * and failures are forwarded to whichever list controller exists, on the UI thread. Refreshes are
 * triggered by the feeds-updated flow, pull-to-refresh, the list's own refresh requests and
 * closing the editor. cleanup must be called when the screen goes away so that listeners and
 * subscriptions are released.
 */
package fi.selbenix.maggio.library.localnews

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.Log
import fi.selbenix.common.rx.DisposeBag
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.NewsFeedsUpdatedNotifier
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.model.CurrentTabListHolder
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.n4k.News4000Bundle
import fi.selbenix.maggio.library.n4k.News4000FeedListController
import fi.selbenix.maggio.library.n4k.News4000FeedListSources
import fi.selbenix.maggio.library.news.News3000ListController
import fi.selbenix.maggio.library.news.NewsArticleFragmentFactory
import fi.selbenix.maggio.library.news.TouchInterceptorFrameLayout
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.news.newslist.ViewModel
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MLocalN3kContainerBinding
import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.maggio.library.ui.config.UiConfiguration
import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * A null tabGroupId falls back to the identifier "local" wherever a section identifier is needed.
 */
class LocalNewsFragmentController(
    private val activity: Activity,
    private val binding: MLocalN3kContainerBinding,
    private val scope: CoroutineScope,
    private val localNewsFeedIdListManager: LocalNewsFeedIdListManager,
    private val userProfile: UserProfile,
    private val tabGroupId: String?,
    private val news4000Sources: News4000FeedListSources?,
    assetPackHtmlProvider: AssetPackHtmlProvider,
    newsFeedsUpdatedNotifier: NewsFeedsUpdatedNotifier,
    tabGroupConfig: TabGroupConfig
) : LocalNewsEditorPresenter.Listener, LocalNewsFeedInteractor.LocalNewsFeedInteractorListener {

    /**
     * Collects the Rx subscriptions made on the News3000 list; cleanup disposes it.
     */
    private val disposeBag = DisposeBag()
    /**
     * Construction throws if the profile has no UI configuration.
     */
    private val uiConfiguration: UiConfiguration = userProfile.uiConfiguration!!

    /**
     * Registered as this controller's listener at construction and unregistered in cleanup.
     */
    private val interactor: LocalNewsFeedInteractor =
        LocalNewsFeedInteractor(tabGroupConfig, scope).apply {
            addListener(this@LocalNewsFragmentController)
        }
    /**
     * showNews sets at most one of these two, and which one is set decides how updates and
     * failures are displayed.
     */
    private var localNewsListViewController: News3000ListController? = null
    private var news4000ListController: News4000FeedListController? = null


    private val localNewsEditorPresenter: LocalNewsEditorPresenter =
        LocalNewsEditorPresenter(tabGroupConfig, binding.mLocalNewsContent, assetPackHtmlProvider).apply {
            setListener(this@LocalNewsFragmentController)
        }

    /**
     * Every emission of the feeds-updated flow re-runs the interactor update for as long as the
     * scope lives.
     */
    init {
        newsFeedsUpdatedNotifier.newsFeedsUpdated.onEach {
            interactor.update()
        }.launchIn(scope)

        // Posting defers the first layout decision until construction has finished and the view's
        // queue runs it.
        binding.root.post {
            updateViews()
        }
    }

    //--region view

    private fun disableEditButton() {
        val editButton = binding.localNewsToolbar.mLocalNewsEditButton
        editButton.isEnabled = false
        editButton.setTextColor(Color.LTGRAY)
    }

    private fun enableEditButton() {
        val editButton = binding.localNewsToolbar.mLocalNewsEditButton
        editButton.isEnabled = true
        // The accent colour is applied only if one is configured; otherwise the button keeps its
        // current text colour.
        uiConfiguration.colorsConfiguration.colorAccent?.run {
            editButton.setTextColor(colorForCurrentTheme(editButton.context))
        }
    }
    //endregion

    //region view

    private fun removeEditor() {
        // updateViews calls this before each decision, so the editor is disposed and then reopened
        // if it is still needed.
        localNewsEditorPresenter.dispose()
    }

    private fun showEditor() {
        disableEditButton()
        isEditorVisible = true
        // With no selected feeds, the editor opens on its empty-list screen instead of the normal
        // editor screen.
        val screen = if (localNewsFeedIdListManager.ids.isEmpty()) {
            Screen.EMPTY_IDS_LIST
        } else {
            Screen.EDITOR
        }
        localNewsEditorPresenter.openEditorAt(screen)
    }

    private fun showLoadingFailed() {
        binding.mNewsListRefreshContainer.isRefreshing = false
        binding.root.findViewById<View>(R.id.m_news_loading_failed)?.visibility = View.VISIBLE
    }

    private fun showNews() {
        enableEditButton()
        // The list is built only once; later calls only re-enable the edit button.
        if (localNewsListViewController == null && news4000ListController == null) {
            val ids = localNewsFeedIdListManager.ids
            // Returns without building a list if there are no tab configurations or none matches
            // the ids. The first tab in profile order wins: with ids [a, b] and tabs [x, b, a],
            // b's feed config is used.
            val tabConfigurations = userProfile.tabConfigurations ?: return
            val newsFeedConfig = tabConfigurations.find { it.identifier in ids }?.newsFeedConfig
                    ?: return
            val context = binding.root
            val sources = news4000Sources
            // The News4000 list is used only when sources were passed in and a current bundle
            // exists; otherwise News3000 is used.
            if (sources != null && News4000Bundle.INSTANCE.current() != null) {
                showNews4000(newsFeedConfig, sources)
            } else {
                val activity = activity
                val userProfile = userProfile
                val identifier = tabGroupId ?: "local"
                val contentDescription = "id = \"$identifier"
                val news3000ScrollView =
                    context.findViewById<TouchInterceptorFrameLayout>(R.id.m_n3k_content_view)
                // The merged local feed has no single URL and no banners.
                val listViewController = News3000ListController(
                    activity = activity,
                    userProfile = userProfile,
                    feedConfiguration = newsFeedConfig,
                    section = identifier,
                    groupId = tabGroupId,
                    feedStylingId = contentDescription,
                    view = context,
                    contentView = news3000ScrollView,
                    feedUrl = null,
                    bannerAdViewProvider = null,
                    scope = scope,
                )

                // The list's own refresh requests re-run the interactor update.
                listViewController.requestFeedRefreshObservable
                    .subscribeBy(onNext = {
                        interactor.update()
                    })
                    .disposeIn(disposeBag)

                // The list shows a refreshing state until the update requested below arrives
                // through onUpdateContent or fails.
                listViewController.setViewModel(ViewModel.newRefreshingViewModel(null))
                listViewController.viewDidAppear()
                localNewsListViewController = listViewController

                // Runs after the controller is stored, so onUpdateContent can deliver the result
                // to it.
                interactor.update()

                // Links the list wants opened externally go to the device browser.
                listViewController.externalUrlOpenObservable.subscribeBy(onNext = {
                    CommonIntentLauncher.openUrlInExternalBrowser(it.toString(), activity)
                }).disposeIn(disposeBag)
            }
        }
    }

    private fun showNews4000(
        newsFeedConfig: NewsFeedClientConfiguration,
        news4000Sources: News4000FeedListSources
    ) {
        val identifer = tabGroupId ?: "local"
        // News4000 renders into the list container, so the News3000 scroll view is hidden and its
        // progress bar is made invisible.
        binding.root.findViewById<View>(R.id.m_n3k_content_scroll_view)?.visibility = View.GONE
        binding.root.findViewById<View>(R.id.m_news_progressbar)?.visibility = View.INVISIBLE

        binding.mNewsListRefreshContainer.setOnRefreshListener {
            interactor.update()
        }
        // Stays refreshing until onUpdateContent or onFailUpdatingContent clears it.
        binding.mNewsListRefreshContainer.isRefreshing = true

        // Article taps push an article fragment for this section, the first callback shows the
        // failure view, and the second hides it again.
        val controller = News4000FeedListController(activity,
            scope,
            identifer,
            { article ->
                NewsArticleFragmentFactory.pushNewsArticleFragment(
                    userProfile,
                    newsFeedConfig.articlesDisplayConfiguration,
                    NavigationSource.SectionFront(identifer),
                    article,
                    tabGroupId,
                )
            },
            { showLoadingFailed() },
            {
                binding.root.findViewById<View>(R.id.m_news_loading_failed)?.visibility =
                    View.INVISIBLE
            },
            news4000Sources,
            requireNotNull(binding.root.findViewById<ViewGroup>(R.id.m_local_news_list_container)),
            Objects.requireNonNull(binding.root),
            null)
        controller.setVisible(true)
        news4000ListController = controller

        interactor.update()
    }

    /**
     * resetFeedContent is true only when the editor is closed with closeFeed, which forces a
     * refresh and scrolls the list to the top.
     */
    private fun updateViews(resetFeedContent: Boolean = false) {
        removeEditor()

        when {
            // isEditorVisible lives in the companion, so an editor left open is reopened by any
            // later instance.
            isEditorVisible -> showEditor()
            // An empty feed selection always forces the editor, even when it has just been closed.
            localNewsFeedIdListManager.ids.isEmpty() -> showEditor()
            else -> showNews()
        }

        if (resetFeedContent) {
            interactor.update()
            // Only one of these two controllers exists, so the safe calls and the let block leave
            // the other branch idle.
            localNewsListViewController?.setViewModel(ViewModel.newRefreshingViewModel(null))
            localNewsListViewController?.scrollToTop()

            news4000ListController?.let {
                binding.mNewsListRefreshContainer.isRefreshing = true
                it.scrollToTop()
            }
        }
    }

    //endregion
    fun cleanup() {
        // News4000 gets cleanup; otherwise the News3000 list gets viewDidDisappear, and a warning
        // is logged if neither list was ever built.
        news4000ListController?.cleanup()
        if (news4000ListController == null) {
            localNewsListViewController?.viewDidDisappear()
                ?: Log.warn("missed n3k viewDidDisappear event - local")
        }

        // Listeners are detached before disposal, so no callback reaches this controller
        // afterwards.
        interactor.removeListener(this)
        localNewsEditorPresenter.run {
            setListener(null)
            dispose()
        }
        disposeBag.dispose()
    }

    //--region LocalNewsEditorPresenter.Listener

    override fun onCloseButtonClicked(closeFeed: Boolean) {
        isEditorVisible = false
        // The editor flag is cleared first; otherwise updateViews would reopen the editor.
        updateViews(resetFeedContent = closeFeed)
    }

    /**
     * Both calls are safe calls, and only the list that exists reacts.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        localNewsListViewController?.onConfigurationChanged(newConfig)
        news4000ListController?.relayout()
    }

    fun onEditButtonClicked() {
        showEditor()
    }

    //endregion

    //--region LocalNewsFeedInteractorListener
    override fun onFailUpdatingContent(e: Exception) {
        // Views are touched only on the UI thread. Either list clears its spinner on failure.
        activity.runOnUiThread {
            // News3000 clears its own refresh state, while the News4000 path relies on the shared
            // refresh container.
            localNewsListViewController?.cancelRefreshing()
            if (news4000ListController != null) {
                binding.mNewsListRefreshContainer.isRefreshing = false
            }
        }
    }

    override fun onUpdateContent(feed: LocalNewsFeed) {
        // When there is a group id, its tab list in CurrentTabListHolder is replaced by the tabs
        // whose identifiers are selected, in profile order. For example, ids [a] and tabs [a, b]
        // store [a]; a null tab list stores an empty array.
        tabGroupId?.run {
            val ids = localNewsFeedIdListManager.ids
            val tabConfigurations = userProfile.tabConfigurations
            val filtered = tabConfigurations?.filter { ids.contains(it.identifier) } ?: listOf()
            CurrentTabListHolder.tabsConfiguration[this] = ArrayList(filtered).toTypedArray()
        }
        // The holder above is written on the calling thread, and only the view updates are posted
        // to the UI thread.
        activity.runOnUiThread {
            localNewsListViewController?.onFeedUpdated(feed.feed)

            news4000ListController?.let { controller ->
                binding.mNewsListRefreshContainer.isRefreshing = false
                binding.root.findViewById<View>(R.id.m_news_loading_failed)?.visibility =
                    View.INVISIBLE
                // News4000 receives both the parsed feed and its JSON, while News3000 gets only
                // the feed.
                controller.show(feed.feed, feed.json)
            }
        }
    }
    //endregion

    fun scrollToTop() {
        localNewsListViewController?.scrollToTop()
        news4000ListController?.scrollToTop()
    }

    companion object {
        /**
         * Shared by all controller instances, and it keeps its value after a controller is cleaned
         * up.
         */
        var isEditorVisible: Boolean = false
    }
}
