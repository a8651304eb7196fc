/*
 * Sets up the book library screen from its layout binding: the constructor shows either the top or
 * the bottom tab bar, hides the tab bar when there is at most one tab, and uses the given action
 * bar provider or builds one. It also creates the tab bar controller and an optional miniplayer,
 * then subscribes to content state. Each content state change reaches updateViews through a stored
 * listener, and updateViews toggles the progress and failure views. Tab and back-press calls are
 * passed to the tab bar controller or the fragment manager. onDestroyView clears every reference,
 * so afterwards these calls return false or null, or do nothing.
 */
package fi.selbenix.booklibraryui

import android.app.Activity
import android.view.View

import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout

import fi.selbenix.booklibraryui.controllers.ActionBarController
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMainLayoutBinding
import fi.selbenix.common.ui.tabbar.ITab
import fi.selbenix.common.ui.tabbar.TabBarController
import fi.selbenix.common.ui.tabbar.TabFragment
import fi.selbenix.rxjava.disposables.CompositeDisposable

import java.util.Objects

public class BookLibraryViewController(
    controller: BookLibraryController,
    activity: Activity,
    binding: BooklibraryuiMainLayoutBinding,
    fragmentManager: FragmentManager?,
    tabBarType: TabBarType = TabBarType.TOP,
    initialTabs: List<ITab>,
    selectedTab: ITab,
    configuration: BookLibraryUiConfiguration?,
    contentState: ContentState,
    actionBarProvider: ActionBarProvider?,
    featuredHeaderViewUpdater: FeaturedHeaderViewUpdater?,
) {
    public var actionBarProvider: ActionBarProvider? = null
        private set
    public var tabBarController: TabBarController? = null
        private set
    public var contentState: ContentState? = null
        private set
    public var miniplayerController: MiniplayerController? = null
        private set

    /**
     * Kept in a field so that onDestroyView can pass this same instance to removeListener. The
     * emitted state is ignored, and updateViews reads contentState again.
     */
    private val contentUpdateListener: (ContentState.State) -> Unit = {
        updateViews()
    }
    private val disposeBag = CompositeDisposable()

    private var fragmentManager: FragmentManager?
    public var featuredHeaderViewUpdater: FeaturedHeaderViewUpdater?
        private set
    private var binding: BooklibraryuiMainLayoutBinding?

    public fun handleBackPressed(): Boolean {
        // Returns false when there is no fragment manager, including after onDestroyView, which
        // leaves the back press to the caller.
        return fragmentManager?.let {
            TabFragment.handleBackPressed(it)
        } ?: false
    }

    internal fun hasTab(tab: Tab): Boolean {
        return tabBarController?.hasTab(tab) ?: false
    }

    /**
     * The tab bar controller is torn down before its reference is dropped. The listener is removed
     * before contentState is nulled, because the state could not be reached afterwards.
     */
    public fun onDestroyView() {
        tabBarController?.onDestroyView()

        tabBarController = null
        actionBarProvider = null
        fragmentManager = null
        binding = null
        miniplayerController = null
        featuredHeaderViewUpdater = null

        contentState?.removeListener(contentUpdateListener)
        contentState = null

        disposeBag.dispose()
    }

    internal fun openTab(tab: Tab) {
        tabBarController?.switchToTab(tab)
    }

    public fun resetViewState() {
        tabBarController?.popAllTabsToRoot()
    }

    public fun updateViews() {
        fun hideContentLoadingViews() {
            binding?.booklibraryuiWaitingForContentProgress?.visibility = View.GONE
            binding?.booklibraryuiContentLoadingFailed?.visibility = View.GONE
        }

        // Does nothing once contentState is null. READY hides both views, WAITING shows only the
        // spinner and FAILED shows only the failure view, so at most one of them is visible.
        contentState?.let { state ->
            when (state.state) {
                ContentState.State.READY -> hideContentLoadingViews()

                ContentState.State.WAITING -> {
                    binding?.booklibraryuiWaitingForContentProgress?.visibility = View.VISIBLE
                    binding?.booklibraryuiContentLoadingFailed?.visibility = View.GONE
                }

                ContentState.State.FAILED -> {
                    binding?.booklibraryuiWaitingForContentProgress?.visibility = View.GONE
                    binding?.booklibraryuiContentLoadingFailed?.visibility = View.VISIBLE
                }
            }
        }
    }

    internal val currentTab: ITab?
        get() = tabBarController?.currentTab

    public fun verifyStateAfterActivityRestore() {
        tabBarController?.checkTabBarState()
    }

    init {
        this.fragmentManager = fragmentManager
        this.featuredHeaderViewUpdater = featuredHeaderViewUpdater

        this.contentState = contentState

        var bottomTabBar: BottomNavigationView? = null
        var topTabBar: TabLayout? = null

        this.binding = binding

        // Only the bar matching tabBarType is made visible and kept in a local. The other local
        // stays null, which tells ActionBarController and TabBarController which bar exists.
        if (tabBarType == TabBarType.BOTTOM) {
            binding.booklibraryuiTopTabBar.visibility = View.GONE
            binding.booklibraryuiBottomTabBar.visibility = View.VISIBLE
            bottomTabBar = binding.booklibraryuiBottomTabBar
        }

        if (tabBarType == TabBarType.TOP) {
            binding.booklibraryuiBottomTabBar.visibility = View.GONE
            binding.booklibraryuiTopTabBar.visibility = View.VISIBLE
            topTabBar = binding.booklibraryuiTopTabBar
        }

        // For example, one initial tab gives size 1, so the bar is hidden, while two tabs keep it
        // visible. An empty list also hides it.
        val hideTabs: Boolean = initialTabs.size <= 1
        if (hideTabs) {
            bottomTabBar?.visibility = View.GONE
            topTabBar?.visibility = View.GONE
        }

        // A supplied provider wins. Otherwise ActionBarController gets the top bar, which is null
        // in bottom mode, along with the hideTabs flag.
        this.actionBarProvider = actionBarProvider
            ?: ActionBarController(
                activity,
                topTabBar,
                configuration,
                hideTabs,
                controller,
            )

        tabBarController = TabBarController(
            activity,
            this.fragmentManager,
            bottomTabBar,
            topTabBar,
            R.id.booklibraryui_content_view,
            initialTabs,
            selectedTab,
            null,
            showLabels = activity.resources.getBoolean(
                R.bool.booklibraryui_bottom_tab_bar_show_labels,
            ),
        )

        // The miniplayer is created only when the resource flag is true. requireNonNull throws if
        // the binding has no miniplayer view.
        miniplayerController = if (activity.resources.getBoolean(R.bool.booklibraryui_miniplayer_enabled)) {
            MiniplayerController(Objects.requireNonNull(binding.booklibraryuiMiniplayer))
        } else {
            null
        }

        // The listener is registered first, and then updateViews runs once so the views match the
        // current state without waiting for a change. invalidateAll then asks data binding to
        // re-evaluate all of its bindings.
        contentState.addListener(contentUpdateListener)

        updateViews()
        binding.invalidateAll()
    }
}
