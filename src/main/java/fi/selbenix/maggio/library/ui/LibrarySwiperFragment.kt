/*
 * Hosts a ViewPager of library tabs, picks one of three swiper layouts from the configured
 * navigation mode, and builds a LibrarySwiperViewController once a news feed provider factory has
 * been resolved asynchronously. The tab ids and group name travel as fragment arguments: create
 * writes them, and onCreate and createController read them back. onViewCreated sets up the top
 * bar, insets and pager behaviour, then completes the controller deferred. Lifecycle and
 * tab-visibility callbacks either await that deferred, read it if it has already completed, or
 * store a visibility flag for when it does. A layout-change listener and a page-scroll listener
 * keep a bottom-pinned view inside each page placed relative to the app bar, through the pager's
 * coordinator behavior.
 */
package fi.selbenix.maggio.library.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import fi.selbenix.common.coroutines.getCompletedValue
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.common.ui.tabbar.TabVisibility
import fi.selbenix.common.utils.getCompatFragmentManager
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.model.SpecialTabConfig
import fi.selbenix.maggio.library.model.SpecialTabsConfiguration
import fi.selbenix.maggio.library.model.groupIdOrDefault
import fi.selbenix.maggio.library.news.NewsFeedProviderFactory
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.config.AppLogoPosition
import fi.selbenix.maggio.library.ui.config.NavigationMode
import fi.selbenix.maggio.library.ui.libraryswiper.AppLogoProvider
import fi.selbenix.maggio.library.ui.libraryswiper.LibrarySwiperViewController
import fi.selbenix.maggio.library.ui.libraryswiper.TabNavigationController
import fi.selbenix.maggio.library.ui.tabs.MenuTabNavigator
import fi.selbenix.maggio.library.ui.tabs.SlidingTabLayout
import fi.selbenix.maggio.library.ui.view.ConfigurableScrollingViewBehavior
import fi.selbenix.maggio.library.ui.view.LibraryPageScroller
import fi.selbenix.maggio.library.util.UIUtils
import fi.selbenix.rxjava.disposables.CompositeDisposable
import kotlinx.coroutines.CompletableDeferred

/**
 * Implements TabVisibility so a host can report whether this swiper is on screen; those reports go
 * to the controller, or are stored until the controller exists.
 */
class LibrarySwiperFragment :
    Fragment(),
    TabVisibility {
    /**
     * Shared by the AUTO-mode layout check in onCreateView and by the TabNavigationController, so
     * both consult the same logo source.
     */
    private val appLogoProvider = AppLogoProvider()
    /**
     * Holds the mini-player subscription; it is cleared with the view in onDestroyView so it can
     * be reused for a new view, and disposed for good in onDestroy.
     */
    private val disposeBag = CompositeDisposable()
    /**
     * The same Compose state object goes to the top bar set up in onViewCreated and to the
     * controller, so a write from either side is seen by the other.
     */
    private val topBarState: MutableState<TopBarState> = mutableStateOf(TopBarState.default)

    /**
     * viewPager and appBar are set in setupViewPager and nulled in onDestroyView; the margin
     * helpers return early while they are null.
     */
    private var viewPager: ViewPager? = null
    private var tabs: List<String>? = null
    private var appBar: AppBarLayout? = null

    /**
     * Called by ConfigurableScrollingViewBehavior in sticky mode with the dependent top view. Each
     * page child that contains a bottom-pinned view gets topView.bottom as its bottom margin, so a
     * top view ending at 180px lifts the pinned view 180px off the bottom.
     */
    private fun adjustBottomPinnedViewBehavior(
        pager: ViewPager,
        topView: View,
    ) {
        pager.children.forEach { parent ->
            val bottomPinnedView = findBottomPinnedView(parent) ?: return@forEach
            val layoutParams = bottomPinnedView.layoutParams as? FrameLayout.LayoutParams
            layoutParams?.bottomMargin = topView.bottom
            bottomPinnedView.layoutParams = layoutParams
        }
    }

    /**
     * Asks the pager's coordinator behavior to rerun onDependentViewChanged against the app bar,
     * which in sticky mode reaches adjustBottomPinnedViewBehavior. Returns true only when that
     * call was made; it returns false when any view or params are missing or of the wrong type.
     */
    private fun adjustBottomPinnedViewMarginIfNeeded(): Boolean {
        val viewPager = viewPager ?: return false
        val coordinatorLayoutParams = viewPager.layoutParams as? CoordinatorLayout.LayoutParams ?: return false
        val coordinatorLayout = viewPager.parent as? CoordinatorLayout ?: return false
        val appBar = this.appBar ?: return false
        val bottomPinnedView = findBottomPinnedView(viewPager) ?: return false
        val frameLayoutParams = bottomPinnedView.layoutParams as? FrameLayout.LayoutParams ?: return false
        // Only a visible view that has been laid out (nonzero height) and whose gravity is exactly
        // BOTTOM is adjusted; BOTTOM|CENTER_HORIZONTAL does not equal Gravity.BOTTOM and is
        // skipped.
        return if (bottomPinnedView.visibility == View.VISIBLE && bottomPinnedView.height != 0 && frameLayoutParams.gravity == Gravity.BOTTOM) {
            coordinatorLayoutParams.behavior?.onDependentViewChanged(coordinatorLayout, viewPager, appBar)
            true
        } else {
            false
        }
    }

    /**
     * Searches the whole subtree; the delete-items toolbar wins over the sticky container when
     * both are present.
     */
    private fun findBottomPinnedView(view: View): View? {
        return view.findViewById(R.id.m_delete_items_toolbar) ?: view.findViewById(R.id.m_sticky_view_container)
    }

    /**
     * During a swipe the incoming page's pinned view may not have been adjusted yet, so every
     * scroll frame reapplies the margin.
     */
    private val toolbarAdjustingPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) { adjustBottomPinnedViewMarginIfNeeded() }

            override fun onPageSelected(position: Int) = Unit
            override fun onPageScrollStateChanged(state: Int) = Unit
        }

    /**
     * Falls back to AUTO when the profile has no app config or the config yields null.
     */
    private fun navigationMode() = userProfile.appConfig?.getNavigationMode() ?: NavigationMode.AUTO

    private val onLayoutChangeListener =
        object : View.OnLayoutChangeListener {
            // Skips the layout pass that follows our own margin adjustment.
            private var didJustModifyLayout = false

            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int,
            ) {
                // The flag flips even when the adjustment returns false, so after any handled pass
                // the next layout change is ignored regardless.
                if (!didJustModifyLayout) {
                    adjustBottomPinnedViewMarginIfNeeded()
                    didJustModifyLayout = true
                } else {
                    didJustModifyLayout = false
                }
            }
        }

    private fun setupViewPager(
        view: View,
        viewPager: ViewPager,
        sticky: Boolean,
    ) {
        // Without an attached context nothing is wired, so viewPager and appBar stay null and
        // createController later returns null.
        val context = context ?: return
        viewPager.addOnPageChangeListener(toolbarAdjustingPageChangeListener)

        val layoutParams = viewPager.layoutParams as? CoordinatorLayout.LayoutParams
        // The margin callback is passed only when sticky (hide header on scroll) is set; otherwise
        // the behavior gets null and pinned views keep their margins.
        layoutParams?.behavior = ConfigurableScrollingViewBehavior(
            context, null, viewPager,
            if (sticky) {
                { view -> adjustBottomPinnedViewBehavior(viewPager, view) }
            } else {
                null
            }
        )
        // Reassigning the params applies the new behavior, and setLayoutParams also requests a
        // layout.
        viewPager.layoutParams = layoutParams

        val appBar = view.findViewById<AppBarLayout>(R.id.appbar)
        this.viewPager = viewPager
        this.appBar = appBar
        // Registered after the fields are set, so the first layout pass already finds viewPager
        // and appBar.
        viewPager.addOnLayoutChangeListener(onLayoutChangeListener)

        // Found only in layouts that contain the menu drawer, hence nullable.
        val compactMenuTabNavigator: MenuTabNavigator? = view.findViewById(R.id.m_tabs_menu_drawer)
        applyEdgeToEdgeInsets { windowInsets ->
            compactMenuTabNavigator?.applyInsets(windowInsets)
        }
    }

    private val userProfile = Provider.static.userProfile
    /**
     * Replaced with a fresh deferred in each onViewCreated and cancelled in onDestroyView, so an
     * await tied to a destroyed view ends with cancellation instead of waiting forever.
     */
    internal var controller = CompletableDeferred<LibrarySwiperViewController>()
    /**
     * Null means nothing is pending; only true is replayed when the controller completes.
     */
    internal var pendingOnTabDidBecomeVisible: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when no arguments were given; createController then returns null and no controller
        // is built.
        tabs = arguments?.getStringArrayList(TAB_IDS_KEY)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Read only in AUTO mode, where the compact layout also needs a logo drawable for the menu
        // navigator.
        val useCompactMode = resources.getBoolean(R.bool.m_use_compact_tab_navigator)
        return when (navigationMode()) {
            NavigationMode.WITH_BUTTONS ->
                inflater.inflate(
                    R.layout.m_library_swiper_buttons,
                    container,
                    false,
                )

            NavigationMode.MENU ->
                inflater.inflate(
                    R.layout.m_library_swiper_compact,
                    container,
                    false,
                )

            NavigationMode.TABBED ->
                inflater.inflate(
                    R.layout.m_library_swiper,
                    container,
                    false,
                )

            NavigationMode.AUTO ->
                if (useCompactMode && appLogoProvider.getAppLogoDrawableForMenuTabNavigator() != null) {
                    inflater.inflate(
                        R.layout.m_library_swiper_compact,
                        container,
                        false,
                    )
                } else {
                    inflater.inflate(
                        R.layout.m_library_swiper,
                        container,
                        false,
                    )
                }
        }
    }

    override fun onDestroy() {
        disposeBag.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposeBag.clear()

        // cleanup runs only if the controller had completed; cancelling also makes any later
        // complete call on this deferred have no effect.
        val controller = controller.getCompletedValue()
        controller?.cleanup()
        this.controller.cancel()
        viewPager?.removeOnPageChangeListener(toolbarAdjustingPageChangeListener)
        viewPager = null
        appBar = null
    }

    override fun onPause() {
        super.onPause()
        // Waits for the controller, so a pause that arrives before creation finishes is delivered
        // once the controller completes.
        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            val controller = controller.await()
            controller.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isResumed) return
        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            val controller = controller.await()
            controller.onResume()
        }
    }

    /**
     * With a controller the event goes straight through; without one only the latest value is
     * kept, so hidden then shown before creation leaves true.
     */
    override fun onTabVisibilityChanged(isVisible: Boolean) {
        val controller = controller.getCompletedValue()
        if (controller != null) {
            if (isVisible) {
                controller.onSwiperDidAppear()
            } else {
                controller.onSwiperDidDisappear()
            }
            pendingOnTabDidBecomeVisible = null
        } else {
            pendingOnTabDidBecomeVisible = isVisible
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // A missing config means the header never hides and the pager gets no sticky callback.
        val shouldHideHeaderOnScroll = userProfile.appConfig?.hideHeaderOnScroll ?: false

        val topBarView = view.findViewById<ViewGroup>(R.id.library_top_bar)!!
        topBarView?.let {
            UIUtils.enableHideBarOnScroll(
                topBarView,
                shouldHideHeaderOnScroll,
                true,
            )
        }

        // Only button navigation mode gets a top bar state and a mini player; that subscription is
        // kept in disposeBag.
        if (navigationMode() == NavigationMode.WITH_BUTTONS) {
            topBarState.value = defaultSectionFrontTopBarState(userProfile)
            val miniPlayerDisposable = setupTopBarInView(view, topBarState).manageMiniplayer()
            miniPlayerDisposable.disposeIn(disposeBag)
        }

        val viewPager = view.findViewById<ViewPager>(R.id.m_viewpager)!!
        setupViewPager(view, viewPager, shouldHideHeaderOnScroll)

        // In button mode the top inset pads the inner tab bar content, otherwise the whole top
        // bar, so status bar space is added once.
        applyEdgeToEdgeInsets { windowInsets ->
            if (navigationMode() == NavigationMode.WITH_BUTTONS) {
                val tabBarView = topBarView.findViewById<View>(R.id.m_tabbar_content)!!
                tabBarView.setPadding(
                    tabBarView.paddingLeft,
                    windowInsets.top,
                    tabBarView.paddingRight,
                    tabBarView.paddingBottom,
                )
            } else {
                topBarView.setPadding(
                    topBarView.paddingLeft,
                    windowInsets.top,
                    topBarView.paddingRight,
                    topBarView.paddingBottom,
                )
            }
        }

        // A fresh deferred for each view, because onDestroyView cancelled the previous one.
        controller = CompletableDeferred()
        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            // If the factory cannot be resolved or createController returns null, the deferred
            // stays incomplete and awaiting lifecycle calls stay suspended.
            val newsFeedProviderFactory =
                Provider.asyncSingle { it.newsFeedProviderFactory }.valueOrNull()
            if (newsFeedProviderFactory == null) return@launchWithOuterScope

            val controller = createController(viewPager, newsFeedProviderFactory)
            if (controller == null) return@launchWithOuterScope
            this@LibrarySwiperFragment.controller.complete(controller)
            // Replays a visibility report that arrived before the controller existed.
            if (pendingOnTabDidBecomeVisible == true) {
                controller.onSwiperDidAppear()
                pendingOnTabDidBecomeVisible = null
            }
        }
    }

    /**
     * Returns null when the fragment manager, context, tab ids, view or app bar is unavailable,
     * for example when called after the view was destroyed.
     */
    internal fun createController(
        viewPager: ViewPager,
        newsFeedProviderFactory: NewsFeedProviderFactory,
    ): LibrarySwiperViewController? {
        val compatFragmentManager = this.getCompatFragmentManager() ?: return null
        val context = context ?: return null
        val tabs = tabs ?: return null
        val view = view ?: return null
        val appBar = this.appBar ?: return null

        // Without config, three SpecialTabConfig(null, 0) entries are used.
        val specialTabConfig =
            userProfile.appConfig?.specialTabsConfiguration ?: SpecialTabsConfiguration(
                SpecialTabConfig(null, 0),
                SpecialTabConfig(null, 0),
                SpecialTabConfig(null, 0),
            )

        val compactMenuTabNavigator = view.findViewById<MenuTabNavigator>(R.id.m_tabs_menu_drawer)
        // Either navigator may be absent, depending on which layout onCreateView inflated.
        val materialSlidingTabNavigator = view.findViewById<SlidingTabLayout?>(R.id.m_sliding_tabs)
        val appLogoView = view.findViewById<ImageView>(R.id.m_app_logo)
        // Button mode always puts the logo on the left, whatever position is configured.
        val appLogoPosition =
            if (navigationMode() ==
                NavigationMode.WITH_BUTTONS
            ) {
                AppLogoPosition.LEFT
            } else {
                userProfile.appConfig?.appLogoPosition ?: AppLogoPosition.LEFT
            }

        return LibrarySwiperViewController(
            viewPager = viewPager,
            appBar = appBar,
            tabs = tabs,
            groupName = groupIdOrDefault(arguments?.getString(TAB_GROUP_NAME_KEY)),
            userProfile = userProfile,
            fragmentManager = compatFragmentManager,
            context = context,
            specialTabsConfiguration = specialTabConfig,
            createTabNavigationController = { libraryPageAdapter ->
                TabNavigationController(
                    context = context,
                    slidingTabLayout = materialSlidingTabNavigator,
                    menuTabNavigator = compactMenuTabNavigator,
                    appLogoView = appLogoView,
                    libraryPageScroller =
                        LibraryPageScroller(
                            viewPager,
                            libraryPageAdapter,
                        ),
                    appLogoPosition = appLogoPosition,
                    appLogoProvider = appLogoProvider,
                    navigationMode = navigationMode(),
                )
            },
            newsFeedProviderFactory = newsFeedProviderFactory,
            topBarState = topBarState,
        )
    }

    companion object {
        private const val TAB_IDS_KEY = "TAB_IDS_KEY"
        private const val TAB_GROUP_NAME_KEY = "TAB_GROUP_NAME_KEY"

        /**
         * Stores the tab ids and the nullable group name as arguments; createController passes the
         * name through groupIdOrDefault.
         */
        fun create(
            tabs: ArrayList<String>,
            groupName: String?,
        ) = LibrarySwiperFragment().apply {
            arguments =
                Bundle().also {
                    it.putStringArrayList(TAB_IDS_KEY, tabs)
                    it.putString(TAB_GROUP_NAME_KEY, groupName)
                }
        }
    }
}
