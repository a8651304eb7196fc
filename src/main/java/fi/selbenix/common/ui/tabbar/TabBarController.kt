/*
 * Shows one tab page at a time, driven by either a bottom navigation bar or a top TabLayout. It
 * builds the bar's items from `tabs` using each tab's id, and keeps one hidden TabFragment page
 * per tab inside `containerId`. A tap on the bar goes through selectTab, then showTab, then
 * switchToTab, which hides the old page, shows the new one and syncs the bar back to match.
 * Tapping the current tab pops its back stack to the root. After onDestroyView clears
 * `fragmentManager` and `pages`, switching tabs and building pages return early.
 */
package fi.selbenix.common.ui.tabbar

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.tabs.TabLayout
import fi.selbenix.common.Assertions

class TabBarController(
    private val activity: Activity,
    private var fragmentManager: FragmentManager?,
    private val bottomTabBar: BottomNavigationView?,
    private val topTabBar: TabLayout?,
    private val containerId: Int,
    private val tabs: List<ITab>,
    initialTab: ITab,
    private val tabSelectionListener: TabSelectionListener?,
    private val showLabels: Boolean
) {

    interface TabSwitchTransition {
        fun shouldAnimate(from: ITab?, to: ITab): Boolean
        fun cover(block: () -> Unit)
        fun reveal()
    }

    interface TabSelectionListener {
        fun onTabSelected(activity: Activity, tab: ITab)
    }

    /**
     * Returns selectTab's result, so an item id that matches no tab returns false, and the bar
     * does not treat it as selected.
     */
    private val onItemSelectedListener = NavigationBarView.OnItemSelectedListener { item ->
        selectTab(item.itemId)
    }

    private val onTopTabBarItemSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            (tab.tag as? Int)?.let { selectTab(it) }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            // No op
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
            // Tapping the top tab that is already selected resets that tab's page to its root
            // screen.
            popCurrentTabToRoot()
        }
    }

    /**
     * When set and it agrees in shouldAnimate, the switch runs inside the block handed to cover,
     * followed by reveal.
     */
    var tabSwitchTransition: TabSwitchTransition? = null
    var currentTab: ITab? = null
        private set

    private var currentFragment: Fragment? = null
    private var pages: List<Fragment>? = null
    /**
     * One-shot flag; the next selectTab reads it to skip the transition and then clears it.
     */
    private var suppressTransitionForNextSelection = false

    /**
     * Both bars are filled before configureTabs, because showing the first tab calls
     * updateTabBarIfNeeded on them.
     */
    init {
        Assertions.assertMainThread()
        // Exactly one of the two tab bars must be given.
        check((topTabBar == null) != (bottomTabBar == null))

        bottomTabBar?.let {
            it.labelVisibilityMode =
                if (showLabels) NavigationBarView.LABEL_VISIBILITY_LABELED
                else NavigationBarView.LABEL_VISIBILITY_UNLABELED
            it.menu.clear()
            for ((i, tab) in tabs.withIndex()) {
                val identifierInfo = tab.identifierInfo
                // identifierInfo is preferred; localInfo is used only when identifierInfo is null
                // or the add returns null. Item ids are tab ids, so selectedItemId maps straight
                // back to a tab.
                if (identifierInfo != null &&
                    it.menu.add(MENU_GROUP_ID, tab.id, i, identifierInfo.titleId).setIcon(identifierInfo.iconId) != null
                ) continue
                tab.localInfo?.let { info ->
                    it.menu.add(MENU_GROUP_ID, tab.id, i, info.title).setIcon(info.icon)
                }
            }
            it.setOnItemSelectedListener(onItemSelectedListener)
        }
        topTabBar?.let {
            for (tab in tabs) {
                // Tabs without identifierInfo get no top tab; the tag carries the tab id back to
                // selectTab.
                val info = tab.identifierInfo ?: continue
                val title = info.titleId
                val newTab = topTabBar.newTab()
                newTab.setText(title)
                newTab.tag = tab.id
                topTabBar.addTab(newTab)
            }
            topTabBar.addOnTabSelectedListener(onTopTabBarItemSelectedListener)
        }

        configureTabs(tabs, initialTab)
    }

    fun onDestroyView() {
        currentFragment = null
        fragmentManager = null
        pages = null
    }

    /**
     * Builds the pages only when the manager holds no fragments; otherwise it reuses the existing
     * ones and takes the first visible one as current. If the current page is a TabFragment with
     * tab id 3, the tab with id 3 is re-shown without popping; otherwise initialTab is shown.
     */
    private fun configureTabs(tabs: List<ITab>, initialTab: ITab) {
        val fm = fragmentManager ?: return

        val fragments = if (fm.fragments.isEmpty()) {
            createTabs(tabs)
        } else {
            fm.fragments.also { list ->
                if (currentFragment == null) {
                    currentFragment = list.firstOrNull { !it.isHidden }
                }
            }
        }
        pages = fragments

        val fragment = currentFragment as? TabFragment
        val targetId = fragment?.tabId
        if (targetId != null) {
            // first throws if no tab has the stored id.
            tabs.first { it.id == targetId }
                .let { showTab(it, false) }
        } else {
            showTab(initialTab)
        }
    }

    /**
     * Re-shows the tab selected in the bottom bar; with the default pop flag, a tab that is
     * already current is popped to its root.
     */
    fun checkTabBarState() {
        val bottomTabBar = bottomTabBar ?: return
        val selectedItemId = bottomTabBar.selectedItemId

        val tabForId = tabs.first { it.id == selectedItemId }
        showTab(tabForId)
    }

    fun hasTab(tabIdentifier: ITab): Boolean {
        return tabs.contains(tabIdentifier)
    }

    /**
     * True only for fragments nested directly in the visible page; it is also true when both the
     * parent and the current page are null.
     */
    fun isFragmentInTabs(fragment: Fragment): Boolean =
        fragment.parentFragment == currentFragment

    /**
     * Pushes onto the visible page's back stack; this requires the current page to be a
     * TabFragment.
     */
    fun openFragment(fragment: Fragment) {
        (currentFragment as TabFragment).replaceFragment(fragment, true)
    }

    fun popAllTabsToRoot() {
        pages?.forEach { page ->
            if (page is TabFragment) {
                page.popToRoot()
            }
        }
    }

    /**
     * If the bottom bar already shows tabId, the flag is cleared and selectTab runs directly.
     * Otherwise setting selectedItemId fires the bar listener, whose selectTab call consumes the
     * flag.
     */
    fun selectTabWithoutTransition(tabId: Int, popCurrentToRoot: Boolean = true) {
        suppressTransitionForNextSelection = true
        bottomTabBar?.let { navigationBar ->
            if (navigationBar.selectedItemId == tabId) {
                suppressTransitionForNextSelection = false
                selectTab(tabId, popCurrentToRoot)
            } else {
                navigationBar.selectedItemId = tabId
            }
        } ?: run {
            // Without a bottom bar, selectTab runs directly and consumes the flag, so no
            // transition runs.
            selectTab(tabId, popCurrentToRoot)
        }
    }

    /**
     * Pages are created in the same order as `tabs`, so a page's index in `pages` equals its tab's
     * index. Each one is added and hidden in its own commit.
     */
    private fun createTabs(tabs: List<ITab>): List<Fragment> {
        val fm = fragmentManager ?: return emptyList()
        val pages = tabs.map { tab ->
            TabFragment.create(tab.fragment(), tab)
        }
        pages.forEach { page ->
            fm.beginTransaction()
                .add(containerId, page)
                .hide(page)
                .commit()
        }
        return pages
    }

    /**
     * Listeners are detached while the bar is changed in code, so the change does not re-enter
     * selectTab and notify tabSelectionListener a second time.
     */
    private fun updateTabBarIfNeeded(index: Int) {
        topTabBar?.let {
            if (it.selectedTabPosition != index) {
                val selectedTab = it.getTabAt(index) ?: return@let
                it.removeOnTabSelectedListener(onTopTabBarItemSelectedListener)
                selectedTab.select()
                it.addOnTabSelectedListener(onTopTabBarItemSelectedListener)
            }
        }
        bottomTabBar?.let { navigationBar ->
            val selectedTab = tabs[index]
            if (navigationBar.selectedItemId != selectedTab.id) {
                navigationBar.setOnItemSelectedListener(null)
                navigationBar.selectedItemId = selectedTab.id
                navigationBar.setOnItemSelectedListener(onItemSelectedListener)
            }
        }
    }

    private fun popCurrentTabToRoot() {
        (currentFragment as? TabFragment)?.popToRoot()
    }

    /**
     * Returns false for an unknown id. Otherwise it shows the tab and notifies the listener, even
     * when showing only popped the tab to its root.
     */
    private fun selectTab(tabId: Int, popCurrentToRoot: Boolean = true): Boolean {
        val tabForId = tabs.firstOrNull { tab -> tab.id == tabId } ?: return false
        val animated = !suppressTransitionForNextSelection
        suppressTransitionForNextSelection = false
        showTab(tabForId, popCurrentToRoot, animated)
        tabSelectionListener?.onTabSelected(activity, tabForId)
        return true
    }

    /**
     * Returns early after onDestroyView, or when the tab is not in `tabs` (indexOf gives -1, so
     * getOrNull gives null). Hiding and showing happen in one transaction. The new page is told it
     * is visible before the old page is told it is hidden, and an unchanged page is not told it is
     * hidden.
     */
    fun switchToTab(tab: ITab) {
        val fm = fragmentManager ?: return
        val currentFrag = currentFragment
        val index = tabs.indexOf(tab)
        val frag = pages?.getOrNull(index) ?: return

        val fragmentTransaction = fm.beginTransaction()
        currentFrag?.let { fragmentTransaction.hide(it) }
        fragmentTransaction.show(frag).commit()

        currentFragment = frag
        currentTab = tab
        (frag as? TabVisibility)?.onTabVisibilityChanged(true)
        if (currentFrag is TabVisibility && currentFrag !== frag) {
            currentFrag.onTabVisibilityChanged(false)
        }
        updateTabBarIfNeeded(index)
    }

    /**
     * Choosing the current tab with the pop flag set only pops it to the root. Any other case
     * switches pages, and does so inside the transition only if `animated` is true and the
     * transition approves.
     */
    private fun showTab(tab: ITab, popCurrentToRoot: Boolean = true, animated: Boolean = false) {
        if (tab == currentTab && popCurrentToRoot) {
            popCurrentTabToRoot()
        } else {
            val transition = tabSwitchTransition
            if (animated && transition != null && transition.shouldAnimate(currentTab, tab)) {
                transition.cover {
                    switchToTab(tab)
                    transition.reveal()
                }
            } else {
                switchToTab(tab)
            }
        }
    }

    companion object {
        /**
         * Group id used for every bottom menu item.
         */
        private const val MENU_GROUP_ID = 0
    }
}
