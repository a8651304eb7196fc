/*
 * Hosts the local news area and switches it between the local feed editor and a merged news list,
 * choosing by the shared editor-visible flag and by whether the saved feed id list is empty. The
 * editor presenter and the interactor are created in init. The news list controller is only built
 * the first time news can be shown. Feed loads go through the interactor, whether from notifier
 * events, refresh requests, the close button or list creation, and its results come back through
 * the listener callbacks, which are moved onto the UI thread. cleanup detaches listeners and
 * clears subscriptions.
 */
package fi.selbenix.maggio.library.localnews

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color

import androidx.lifecycle.LifecycleCoroutineScope

import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.Log
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.NewsFeedsUpdatedNotifier
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.model.CurrentTabListHolder
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.news.News3000ListController
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.TouchInterceptorFrameLayout
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.news.newslist.ViewModel
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MLocalN3kContainerBinding
import fi.selbenix.rxjava.disposables.CompositeDisposable

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class LocalNews3000FragmentController(
    private val activity: Activity,
    private val binding: MLocalN3kContainerBinding,
    private val scope: LifecycleCoroutineScope,
    private val localNewsFeedIdListManager: LocalNewsFeedIdListManager,
    private val userProfile: UserProfile,
    private val tabGroupId: String?,
    assetHtmlProvider: AssetPackHtmlProvider,
    newsFeedsUpdatedNotifier: NewsFeedsUpdatedNotifier,
    tabGroupConfig: TabGroupConfig,
) : LocalNewsEditorPresenter.Listener, LocalNewsFeedInteractor.LocalNewsFeedInteractorListener {
    /**
     * Built lazily by showNews and never set back to null here, so it is built at most once per
     * controller.
     */
    private var localNewsListViewController: News3000ListController? = null
    private var localNewsEditorPresenter: LocalNewsEditorPresenter? = null
    /**
     * Holds the list controller's refresh and external-URL subscriptions until cleanup clears
     * them.
     */
    private val disposeBag = CompositeDisposable()
    private val interactor: LocalNewsFeedInteractor
    private val uiConfiguration = userProfile.getUIConfiguration()

    init {
        interactor = LocalNewsFeedInteractor(tabGroupConfig, scope)
        interactor.addListener(this)

        localNewsEditorPresenter =
            LocalNewsEditorPresenter(tabGroupConfig, binding.mLocalNewsContent!!, assetHtmlProvider)
        localNewsEditorPresenter!!.setListener(this)

        // Each feeds-updated event reloads the merged feed, for as long as the lifecycle scope is
        // active.
        newsFeedsUpdatedNotifier.newsFeedsUpdated.onEach {
            interactor.update()
        }.launchIn(scope)

        // Update the views once the root view has processed its pending layout work.
        binding.root.post { updateViews(false) }
    }

    private fun disableEditButton() {
        binding.localNewsToolbar.mLocalNewsEditButton.apply {
            isEnabled = false
            setTextColor(Color.LTGRAY)
        }
    }

    /**
     * If no accent color resolves for the current theme, the button keeps its previous color, for
     * example the light gray set by disableEditButton.
     */
    private fun enableEditButton() {
        val editButton = binding.localNewsToolbar.mLocalNewsEditButton
        editButton.isEnabled = true
        uiConfiguration.colorsConfiguration.colorAccent?.colorForCurrentTheme(
            editButton.context)?.let {
            editButton.setTextColor(
                it
            )
        }
    }

    private fun removeEditor() {
        localNewsEditorPresenter?.dispose()
    }

    /**
     * The flag is set before opening, so a later updateViews reopens the editor; an empty id list
     * opens the empty-list screen instead of the editor.
     */
    private fun showEditor() {
        disableEditButton()
        isEditorVisible = true
        val screen =
            if (localNewsFeedIdListManager.getIds().isEmpty()) Screen.EMPTY_IDS_LIST else Screen.EDITOR
        localNewsEditorPresenter?.openEditorAt(screen)
    }

    private fun showNews() {
        enableEditButton()
        // If the profile has no tab configurations, no tab matches a saved id, or the match has no
        // feed config, this returns without a list, and the next call tries again.
        if (localNewsListViewController == null) {
            val ids: Array<String> = localNewsFeedIdListManager.getIds()
            val tabConfigurations: Array<TabConfiguration> =
                userProfile.getTabConfigurations() ?: return
            // The first tab in profile order whose identifier is saved wins: with ids [b, a] and
            // tabs [a, b], tab a's feed config is used for the whole merged list.
            val foundTabConfig = tabConfigurations.firstOrNull { ids.contains(it.identifier) }
                ?: return
            val newsFeedConfig: NewsFeedClientConfiguration = foundTabConfig.newsFeedConfig ?: return
            val content = binding.root
            // Without a tab group id, "local" is used for the section and the styling id, while
            // the group id stays null. The merged local feed has no single URL and no banners.
            localNewsListViewController = News3000ListController(
                activity = activity,
                userProfile = userProfile,
                feedConfiguration = newsFeedConfig,
                section = tabGroupId ?: "local",
                groupId = tabGroupId,
                feedStylingId = tabGroupId ?: "local",
                view = content,
                contentView = content.findViewById<TouchInterceptorFrameLayout>(R.id.m_n3k_content_view),
                feedUrl = null,
                bannerAdViewProvider = null,
                scope = scope,
            ).apply {
                // Refresh requests from the list reload the feed through the interactor.
                requestFeedRefreshObservable.subscribeBy(
                    onNext = {
                        interactor.update()
                    }).disposeIn(disposeBag)

                // Shows the refreshing state until onUpdateContent or onFailUpdatingContent
                // replaces or cancels it.
                setViewModel(ViewModel.newRefreshingViewModel(null))
                viewDidAppear()
            }
            interactor.update()

            localNewsListViewController!!.externalUrlOpenObservable.subscribeBy(
                onNext = { resource ->
                    CommonIntentLauncher.openUrlInExternalBrowser(
                        resource.toString(), activity)
                }).disposeIn(disposeBag)
        }
    }

    /**
     * The editor is always disposed first, then reopened if the flag is set or no ids are saved.
     * When contentChanged is true, the feed is reloaded, and the list is reset to refreshing and
     * scrolled to the top.
     */
    private fun updateViews(contentChanged: Boolean = false) {
        removeEditor()
        if (isEditorVisible) {
            showEditor()
        } else {
            if (localNewsFeedIdListManager.getIds().isEmpty()) {
                showEditor()
            } else {
                showNews()
            }
        }

        if (contentChanged) {
            interactor.update()
            localNewsListViewController?.setViewModel(ViewModel.newRefreshingViewModel(null))
            localNewsListViewController?.scrollToTop()
        }
    }

    fun cleanup() {
        // The list only gets viewDidDisappear if showNews built it; otherwise a warning is logged.
        localNewsListViewController?.viewDidDisappear()
            ?: Log.warn("missed n3k viewDidDisappear event - local")

        interactor.removeListener(this)
        localNewsEditorPresenter?.setListener(null)
        localNewsEditorPresenter?.dispose()
        disposeBag.clear()
    }

    /**
     * Clearing the flag first lets updateViews show the news list unless the id list is empty.
     */
    override fun onCloseButtonClicked(needUpdate: Boolean) {
        isEditorVisible = false
        updateViews(needUpdate)
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        localNewsListViewController?.onConfigurationChanged(newConfig)
    }

    fun onEditButtonClicked() {
        showEditor()
    }

    override fun onFailUpdatingContent(error: Exception) {
        // The list's spinner is cleared on the UI thread, as its feed is shown.
        activity.runOnUiThread {
            localNewsListViewController?.cancelRefreshing()
        }
    }

    override fun onUpdateContent(newsFeed: NewsFeed) {
        // With a tab group, the group's current tab list becomes the profile tabs whose
        // identifiers are saved, or an empty array when the profile has none.
        tabGroupId?.let { groupId ->
            val cfg: Collection<TabConfiguration> =
                localNewsFeedIdListManager.getIds().let { ids ->
                    userProfile.getTabConfigurations()?.filter { ids.contains(it.identifier) }
                        ?: emptyList()
                }
            CurrentTabListHolder.tabsConfiguration[groupId] = cfg.toTypedArray()
        }

        activity.runOnUiThread {
            localNewsListViewController?.onFeedUpdated(newsFeed)
        }
    }

    companion object {
        /**
         * Held in the companion, so it is shared by every controller instance and outlives any one
         * of them.
         */
        var isEditorVisible: Boolean = false
    }
}
