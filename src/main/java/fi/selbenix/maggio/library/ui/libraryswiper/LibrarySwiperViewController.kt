/*
 * Runs a ViewPager of library tab pages for one named group. It installs a LibraryPageAdapter,
 * sets up an optional tab navigation controller, and adds page-change listeners that report the
 * selected tab, expand the app bar and hand a shared top-bar state to whichever page is current.
 * Tab configurations arrive later through TabConfigurationProvider and are passed on to the
 * adapter, the reporter and a per-group holder, while a FrontTabTracker and the automatic
 * navigation registry let other code move the pager. The selected position per group lives in a
 * companion map, so a new controller for the same group can restore it. Callers pair onResume with
 * onPause and onSwiperDidAppear with onSwiperDidDisappear, and call cleanup to detach listeners.
 */
package fi.selbenix.maggio.library.ui.libraryswiper

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import androidx.compose.runtime.MutableState
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import fi.selbenix.common.Log
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.common.utils.postDelayed
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.model.CurrentTabListHolder
import fi.selbenix.maggio.library.model.SpecialTabsConfiguration
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.model.TabConfigurationProvider
import fi.selbenix.maggio.library.news.NewsFeedProviderFactory
import fi.selbenix.maggio.library.ui.AutomaticNavigationController
import fi.selbenix.maggio.library.ui.ContainerVisibilityListener
import fi.selbenix.maggio.library.ui.FrontTabTracker
import fi.selbenix.maggio.library.ui.FrontTabTrackers
import fi.selbenix.maggio.library.ui.IssueViewDisplayer
import fi.selbenix.maggio.library.ui.LibraryPageAdapter
import fi.selbenix.maggio.library.ui.LibraryViewPagerEventWriter
import fi.selbenix.maggio.library.ui.SectionFrontChangeNotifier
import fi.selbenix.maggio.library.ui.SwiperPageTopBarTarget
import fi.selbenix.maggio.library.ui.SwiperScroller
import fi.selbenix.maggio.library.ui.TopBarState
import fi.selbenix.maggio.library.ui.defaultSectionFrontTopBarState
import fi.selbenix.maggio.library.ui.tabs.TabGroup
import fi.selbenix.maggio.library.ui.tabs.TabTitleProvider
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * Receives tab configuration updates and front-tab requests, and acts as the SwiperScroller for
 * its group.
 */
class LibrarySwiperViewController(
    private val viewPager: ViewPager,
    private val appBar: AppBarLayout,
    private val tabs: List<String>,
    private val groupName: String,
    private val userProfile: UserProfile,
    fragmentManager: FragmentManager,
    private val context: Context,
    private val specialTabsConfiguration: SpecialTabsConfiguration,
    createTabNavigationController: (LibraryPageAdapter) -> TabNavigationController?,
    newsFeedProviderFactory: NewsFeedProviderFactory,
    private val topBarState: MutableState<TopBarState>,
) : TabConfigurationProvider.UpdateListener, FrontTabTracker.Listener, SwiperScroller {

    private val sectionFrontSelectionReporter = SectionFrontSelectionReporter(
        tabs,
        Provider.static.sectionFrontVisibilityTracker,
    )

    private val frontSectionChangeNotifier: SectionFrontChangeNotifier = Provider.static.sectionFrontChangeNotifier

    /**
     * Starts as the full tab list and is narrowed to the identifiers in the latest configuration;
     * onFrontTabChanged uses it to turn an identifier into a pager index.
     */
    private var visibleTabs: List<String> = tabs

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        // Stores the position in the shared map so it outlives this instance, and moves the
        // top-bar state to the newly selected page.
        override fun onPageSelected(position: Int) {
            sectionFrontSelectionReporter.setSelectedTab(position)
            selectedPagePosition[groupName] = position
            appBar.setExpanded(true)
            updateActiveTopBarTarget(position)
        }
    }

    /**
     * This block runs before the adapter below is built, because property initializers and init
     * blocks run in declaration order. The value -1 means no page chosen yet, and an existing
     * entry for the group is kept.
     */
    init {
        if (!selectedPagePosition.containsKey(groupName)) {
            selectedPagePosition[groupName] = -1
        }
    }

    private val libraryPageAdapter = LibraryPageAdapter(
        fragmentManager,
        context,
        object : LibraryPageAdapter.Callbacks {
            // The tab navigation is reattached on every change. Only when the set of pages really
            // changed is the stored index dropped and the pager sent to page 0 without animation,
            // since the old index may now point at a different tab.
            override fun onPagesChanged(pagesChanged: Boolean) {
                tabNavigationController?.setViewPager(viewPager)
                if (pagesChanged) {
                    selectedPagePosition[groupName] = -1 // Reset page selection
                    viewPager.setCurrentItem(0, false)
                }
            }

            // The fragment for the current item can be created after selection has already run,
            // when getFragmentAt had nothing to attach to; this attaches the top-bar state once
            // that page exists.
            override fun onPageInstantiated(position: Int, fragment: Fragment) {
                if (position == viewPager.currentItem) {
                    updateActiveTopBarTarget(position)
                }
            }
        },
        groupName,
        userProfile.appConfig?.isEditionsSdkEnabled ?: false,
        { userProfile.appConfig?.extraConfigJson },
    )

    /**
     * Holds this controller only through a WeakReference, and delivers results to
     * onTabConfigurationUpdated.
     */
    private val tabConfigurationProvider = TabConfigurationProvider(
        userProfile,
        WeakReference(this),
        tabs,
        newsFeedProviderFactory,
    )

    private var tabNavigationController: TabNavigationController? = null

    /**
     * Assigned in the second init block, after tabConfigurationProvider exists, because it is
     * built from that provider.
     */
    private val libraryViewPagerEventWriter: LibraryViewPagerEventWriter

    /**
     * The one page currently writing into topBarState, or null.
     */
    private var activeTopBarTarget: SwiperPageTopBarTarget? = null

    init {
        viewPager.adapter = libraryPageAdapter

        tabNavigationController = createTabNavigationController(libraryPageAdapter)

        tabNavigationController?.setup(
            tabTitleProvider(),
            viewPager,
            pageChangeListener,
            userProfile.uiConfiguration,
            hideTabs(),
        )

        val tracker = FrontTabTracker()
        tracker.addListener(this)

        FrontTabTrackers.INSTANCE.set(groupName, tracker)

        viewPager.addOnPageChangeListener(frontSectionChangeNotifier)

        // Only indexes above 0 are restored: for a stored 3 the pager jumps to page 3 without
        // animation, while -1 and 0 leave it on its first item.
        val position = selectedPagePosition[groupName] ?: 0
        if (position > 0) {
            viewPager.setCurrentItem(position, false)
        }

        libraryViewPagerEventWriter = LibraryViewPagerEventWriter(tabConfigurationProvider)
        viewPager.addOnPageChangeListener(libraryViewPagerEventWriter)
    }

    /**
     * Detaches the old page from the state before forgetting it, so a page that has gone off
     * screen no longer writes into the top bar.
     */
    private fun clearActiveTopBarTarget() {
        activeTopBarTarget?.setTopBarStateTarget(null)
        activeTopBarTarget = null
    }

    /**
     * Zero or one tab counts as hidden.
     */
    private fun hideTabs(): Boolean {
        return tabs.size < 2
    }

    private fun tabTitleProvider(): TabTitleProvider {
        // With hidden tabs, a stub provider reports one centered tab with an empty title and a
        // transparent image as its view.
        return if (hideTabs()) {
            object : TabTitleProvider {
                override fun getCount(): Int = 1

                override fun getTabGroup(position: Int): TabGroup = TabGroup.TAB_GROUP_CENTER

                override fun getTitle(position: Int): String = ""

                override fun getTitleView(position: Int): View {
                    val imageView = ImageView(context)
                    imageView.setImageDrawable(ColorDrawable(Color.TRANSPARENT))
                    return imageView
                }
            }
        } else {
            libraryPageAdapter.tabTitleProvider
        }
    }

    /**
     * The state is reset to the default first, so a page that is not a SwiperPageTopBarTarget
     * shows the default bar instead of whatever the previous page had set.
     */
    private fun updateActiveTopBarTarget(position: Int) {
        clearActiveTopBarTarget()
        topBarState.value = defaultSectionFrontTopBarState(userProfile)
        val visiblePage = libraryPageAdapter.getFragmentAt(position)
        val topBarTarget = visiblePage as? SwiperPageTopBarTarget ?: return
        topBarTarget.setTopBarStateTarget(topBarState)
        activeTopBarTarget = topBarTarget
    }

    /**
     * Removes the two listeners added to the pager in init and the tracker listener for this
     * group, then detaches the top-bar target.
     */
    fun cleanup() {
        viewPager.removeOnPageChangeListener(frontSectionChangeNotifier)
        viewPager.removeOnPageChangeListener(libraryViewPagerEventWriter)
        FrontTabTrackers.INSTANCE.get(groupName)?.let {
            it.removeListener(this)
        }
        clearActiveTopBarTarget()
    }

    /**
     * Uses the filtered list, so with visibleTabs [a, c] an identifier of c selects index 1. An
     * identifier that is not in the list leaves the pager unchanged.
     */
    override fun onFrontTabChanged(identifier: String) {
        val position = visibleTabs.indexOf(identifier)
        if (position > -1) {
            viewPager.currentItem = position
        }
    }

    /**
     * While paused, the group is missing from the automatic navigation registry, so nothing can
     * scroll this swiper through it.
     */
    fun onPause() {
        AutomaticNavigationController.INSTANCE.swiperScrollers.remove(groupName)
    }

    fun onResume() {
        AutomaticNavigationController.INSTANCE.swiperScrollers[groupName] = this
        val currentPage = (viewPager.adapter as? LibraryPageAdapter)?.getFragmentAt(viewPager.currentItem)
        currentPage?.onResume()
    }

    fun onSwiperDidAppear() {
        tabNavigationController?.setTabBarVisible(!hideTabs())
        // A stored -1 (no selection yet) is reported as page 0 to the event writer, while the
        // container and top-bar calls below use the pager's actual current item.
        var position = selectedPagePosition[groupName] ?: 0
        if (position == -1) {
            position = 0
        }
        libraryViewPagerEventWriter.onPageSelected(position)
        sectionFrontSelectionReporter.setSwiperIsVisible(true)
        (libraryPageAdapter.getFragmentAt(viewPager.currentItem) as? ContainerVisibilityListener)?.onContainerAppeared()
        updateActiveTopBarTarget(viewPager.currentItem)
    }

    fun onSwiperDidDisappear() {
        sectionFrontSelectionReporter.setSwiperIsVisible(false)
        (libraryPageAdapter.getFragmentAt(viewPager.currentItem) as? ContainerVisibilityListener)?.onContainerDisappeared()
        clearActiveTopBarTarget()
    }

    // UpdateListener

    override fun onTabConfigurationUpdated(configurations: Array<TabConfiguration>) {
        // The adapter receives the new configurations before the visible list is filtered.
        libraryPageAdapter.setTabConfigurations(configurations, specialTabsConfiguration)

        // Keeps the original tab order and drops identifiers with no configuration: tabs [news,
        // sports, culture] with configurations for culture and news gives [news, culture].
        val filteredTabs = tabs.filter { tab ->
            configurations.map { it.identifier }.contains(tab)
        }
        visibleTabs = filteredTabs

        RichieErrorReporting.addBreadcrumb("Found ${configurations.size} tab configurations for swiper with $groupName as group id")
        // Published per group in a shared holder, replacing any earlier array for that group.
        CurrentTabListHolder.tabsConfiguration[groupName] = configurations
        sectionFrontSelectionReporter.setTabConfigurations(configurations)
    }

    override fun showTabFor(identifier: String) {
        val position = libraryPageAdapter.getItemPosition(identifier)
        // POSITION_NONE means the adapter has no page for this identifier, so the pager stays
        // where it is.
        if (position == PagerAdapter.POSITION_NONE) {
            Log.warn("No position for tab identifier: $identifier")
            return
        }
        viewPager.setCurrentItem(position, true)
    }

    /**
     * The callback receives false when the tab is unknown or its page is not an
     * IssueViewDisplayer; otherwise the page's scrollToDisplayIssue reports the outcome.
     */
    override fun showTabFor(
        identifier: String,
        uuid: UUID,
        callback: (Boolean) -> Unit,
    ) {
        val position = libraryPageAdapter.getItemPosition(identifier)
        if (position == PagerAdapter.POSITION_NONE) {
            Log.warn("No position for tab identifier: $identifier")
            callback(false)
            return
        }

        viewPager.setCurrentItem(position, true)
        // Gets the fragment at the target position from the adapter so it can be checked for issue
        // scrolling right after the animated page change starts.
        val fragment = libraryPageAdapter.instantiateItem(viewPager, position)
        if (fragment is IssueViewDisplayer) {
            // Scroll to the issue after a short delay
            AndroidVersionUtils.mainLooperHandler().postDelayed(250) {
                fragment.scrollToDisplayIssue(uuid.toString(), callback)
            }
        } else {
            callback(false)
        }
    }

    companion object {
        /**
         * Shared by every instance in the process and keyed by group name; cleanup does not remove
         * entries.
         */
        private val selectedPagePosition = mutableMapOf<String, Int>()
    }
}
