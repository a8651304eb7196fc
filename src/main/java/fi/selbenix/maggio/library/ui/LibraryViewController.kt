/*
 * Builds the library's tab list, hands it to a TabBarController and routes requests to open a
 * product or tab to the right group and swiper. With tab groups, each group becomes one bottom-bar
 * tab whose id is its index in tabGroups. Without them, a single swiper tab holds every configured
 * tab and the bottom bar is hidden. The selected index is kept in the companion object, so a new
 * controller reopens the last tab. showProduct and showTab switch to the group without a
 * transition, then find its swiper in AutomaticNavigationController by group name.
 */
package fi.selbenix.maggio.library.ui

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import fi.selbenix.common.ui.tabbar.ITab
import fi.selbenix.common.ui.tabbar.TabBarController
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.assetpacks.AssetPack
import fi.selbenix.maggio.library.bookmarks.BookmarksProvider
import fi.selbenix.maggio.library.books.BooksContainerFragment
import fi.selbenix.maggio.library.integrations.TabTransition
import fi.selbenix.maggio.library.localnews.LocalNews3000Fragment
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.model.groupIdOrDefault
import fi.selbenix.maggio.library.news.SearchNewsFragment
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.config.BottomTabBarConfiguration
import java.util.UUID

class LibraryViewController(
    activity: Activity,
    fragmentManager: FragmentManager,
    bottomTabBar: BottomNavigationView,
    tabBarConfiguration: BottomTabBarConfiguration,
    private val tabConfigs: List<TabConfiguration>,
    private val tabGroups: List<TabGroupConfig>?,
    containsIssues: Boolean,
    transition: TabTransition?,
    transitionBackgroundView: ViewGroup?,
) : TabBarController.TabSelectionListener {
    private val containsIssues: Boolean = containsIssues
    private var tabBarController: TabBarController
    private val bottomTabBar = bottomTabBar

    /**
     * These getters query the Provider on every access, so a value may differ between reads.
     */
    private val assetPack: AssetPack?
        get() = Provider.static.assetPackProvider.assetPack
    private val bookmarksProvider: BookmarksProvider?
        get() = Provider.async?.bookmarksProvider
    private val fragmentPresenter: FragmentPresenter?
        get() = Provider.fragmentPresenter.value

    init {

        val localTabs =
            createTabList()
        tabBarController = TabBarController(
            activity,
            fragmentManager,
            bottomTabBar,
            null,
            R.id.m_library_content_view,
            localTabs,
            // The remembered tab may be gone from a newer appconfig's tabs: the first one is shown then.
            localTabs.getOrElse(tabIndex) { localTabs[0] },
            this,
            true,
        )

        val transitionManager = transition
        if (transitionBackgroundView != null && transitionManager != null) {
            // The style is looked up by the target tab's id, which equals its group index. It is
            // null when there are no groups or no group at that index.
            tabBarController.tabSwitchTransition =
                transitionManager.setup(transitionBackgroundView, TAB_TRANSITION_DURATION_MS) { from, to ->
                    tabGroups?.getOrNull(to.id)?.transitionStyle
                }
        }

        if (tabGroups == null) {
            bottomTabBar.visibility = View.GONE
        } else {
            tabBarConfiguration.configureBottomTabBar(bottomTabBar)
        }
    }

    private fun createTabList(): List<ITab> {
        return tabGroups?.let(::mapFromGroups) ?: mapFromTabConfig()
    }

    // Without tab groups, all configured tabs go into a single tab.
    private fun mapFromTabConfig(): List<ITab> {
        // Example: identifiers a and b, with bookmarks available and containsIssues true, give a,
        // b, _bookmarks_, _downloads_, _settings_. When containsIssues is false, the result is a,
        // b, _settings_. Settings always comes last.
        val identifiers = tabConfigs.mapTo(ArrayList()) { it.identifier }

        if (bookmarksProvider != null && containsIssues) {
            identifiers += "_bookmarks_"
        }

        if (containsIssues) {
            identifiers += "_downloads_"
        }

        identifiers += "_settings_"
        return listOf(object : ITab {
            // Each call builds a new swiper fragment with no group name.
            override fun fragment(): Fragment = LibrarySwiperFragment.create(identifiers, null)

            override fun getId(): Int = 0
            override fun getIdentifierInfo(): ITab.IdentifierInfo? = null
            override fun getLocalInfo(): ITab.LocalInfo? = null
        })
    }

    private fun mapFromGroups(tabGroups: List<TabGroupConfig>): List<ITab> {
        val tabs = ArrayList<ITab>()
        // A tab's id is its position in tabGroups. tabIndex, the transition lookup and
        // selectTabWithoutTransition all rely on that match.
        tabGroups.forEachIndexed { index, group ->
            tabs += object : ITab {
                // Built once when the tab list is created. A missing icon falls back to a
                // transparent drawable.
                private val localInfo = ITab.LocalInfo(
                    group.name,
                    assetPack?.getDrawable(group.icon) ?: ColorDrawable(Color.TRANSPARENT),
                )

                override fun fragment(): Fragment {
                    return when (group.type) {
                        TabGroupConfig.Type.GROUP -> LibrarySwiperFragment.create(group.tabs ?: arrayListOf(), group.name)
                        TabGroupConfig.Type.EDITABLE_FEED -> LocalNews3000Fragment.create(group.name)
                        // A SEARCH group must carry a searchBaseUrl, because the non-null
                        // assertion throws otherwise.
                        TabGroupConfig.Type.SEARCH -> SearchNewsFragment.create(group.searchBaseUrl!!, group.name)
                        TabGroupConfig.Type.BOOKS -> BooksContainerFragment.create(group.booksTabs ?: emptyList())
                    }
                }

                override fun getId(): Int = index
                override fun getIdentifierInfo(): ITab.IdentifierInfo? = null
                override fun getLocalInfo(): ITab.LocalInfo {
                    return localInfo
                }
            }
        }

        return tabs
    }

    fun onDestroyView() {
        tabBarController.onDestroyView()
    }

    override fun onTabSelected(activity: Activity, tab: ITab) {
        // The id is stored in the companion object, so it is shared by every instance for the life
        // of the process.
        tabIndex = tab.id
    }

    fun showProduct(tag: String, guid: UUID, completion: (Boolean) -> Unit) {
        // The first tab in config order matches if its productTag equals the tag or if its
        // productTags or secondaryProductTags contain it. With no match, completion gets false and
        // the method returns.
        val tabId = tabConfigs.firstOrNull {
            it.productTag == tag || it.productTags?.contains(tag) ?: false || it.secondaryProductTags?.contains(
                tag,
            ) ?: false
        }?.identifier ?: return completion.invoke(false)

        // The group is the first one listing the tab identifier. Without groups, or when no group
        // lists it, tabGroup is null and groupIdOrDefault(null) gives the default swiper key.
        val tabGroup = tabGroups?.firstOrNull {
            it.tabs?.contains(tabId) ?: false
        }?.also {
            val index = tabGroups.indexOf(it)
            tabBarController.selectTabWithoutTransition(index)
        }

        val tabSwiper =
            AutomaticNavigationController.INSTANCE.swiperScrollers[groupIdOrDefault(tabGroup?.name)]
        // If no swiper is registered under that key, completion gets false.
        return tabSwiper?.showTabFor(tabId, guid, completion) ?: completion.invoke(false)
    }

    fun showTab(tabGroupId: String) {
        // The presenter is popped to its root first, so the chosen tab is not left hidden under
        // fragments pushed on top.
        fragmentPresenter?.popToRoot()

        val tabGroup = tabGroups?.firstOrNull {
            it.tabs?.contains(tabGroupId) ?: false
        }?.also {
            val index = tabGroups.indexOf(it)
            tabBarController.selectTabWithoutTransition(index, false)
        }
        val tabSwiper =
            AutomaticNavigationController.INSTANCE.swiperScrollers[groupIdOrDefault(tabGroup?.name)]
        // No completion is involved here, so a missing swiper is simply ignored.
        tabSwiper?.showTabFor(tabGroupId)
    }

    companion object {
        /**
         * Starts at 0, so the first tab shows until one is selected.
         */
        private var tabIndex: Int = 0

        private const val TAB_TRANSITION_DURATION_MS = 1500L
    }
}
