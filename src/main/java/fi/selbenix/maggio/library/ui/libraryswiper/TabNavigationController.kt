/*
 * Picks one tab navigator out of a floating tab bar, a sliding tab layout and a menu navigator,
 * then configures it with a theme, a title provider, a view pager and listeners. The constructor
 * first places the app logo, then hides the sliding layout when a floating bar is given. setup
 * builds the theme, stores the configuration steps as a closure and runs them.
 * fallBackFromFloatingTabBar can then disable the floating bar and replay the same steps against
 * the sliding or menu navigator. Tab bar visibility is remembered, so it carries over to whichever
 * navigator is active after fallback.
 */
package fi.selbenix.maggio.library.ui.libraryswiper

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import fi.selbenix.maggio.library.floatingtabbar.FloatingTabBar
import fi.selbenix.maggio.library.ui.adjustAppLogo
import fi.selbenix.maggio.library.ui.config.AppLogoPosition
import fi.selbenix.maggio.library.ui.config.ColorConfiguration
import fi.selbenix.maggio.library.ui.config.NavigationMode
import fi.selbenix.maggio.library.ui.config.UiConfiguration
import fi.selbenix.maggio.library.ui.tabs.MenuTabNavigator
import fi.selbenix.maggio.library.ui.tabs.SlidingTabLayout
import fi.selbenix.maggio.library.ui.tabs.TabNavigator
import fi.selbenix.maggio.library.ui.tabs.TabNavigatorTheme
import fi.selbenix.maggio.library.ui.tabs.TabTitleProvider
import fi.selbenix.maggio.library.ui.view.LibraryPageScroller
import fi.selbenix.maggio.library.ui.view.TapToScrollToTopListener

class TabNavigationController(
    private val context: Context,
    private val slidingTabLayout: SlidingTabLayout?,
    private val menuTabNavigator: MenuTabNavigator?,
    private val appLogoView: ImageView?,
    internal val libraryPageScroller: LibraryPageScroller?,
    private val appLogoPosition: AppLogoPosition,
    private val appLogoProvider: AppLogoProvider,
    private val navigationMode: NavigationMode?,
    private val floatingTabBar: FloatingTabBar? = null,
) {
    /**
     * Set by setup and null until then, so a fallback before setup only disables the floating bar
     * and reapplies visibility.
     */
    private var setUpNavigator: (() -> Unit)? = null
    /**
     * Starts true only when a floating bar was passed; once fallBackFromFloatingTabBar clears it,
     * nothing sets it back.
     */
    private var usesFloatingTabBar = floatingTabBar != null
    /**
     * Last requested visibility, starting as visible, kept so it can be reapplied after fallback.
     */
    private var isTabBarVisible = true

    init {
        configureUI()

        // Hides the sliding layout while the floating bar is in use; a fallback shows it again
        // through setTabBarVisible.
        if (usesFloatingTabBar && slidingTabLayout != null) {
            slidingTabLayout.visibility = View.GONE
        }
    }

    private fun configureUI() {
        // With a sliding layout the logo is handled by adjustAppLogo; otherwise the menu navigator
        // gets the drawable.
        if (slidingTabLayout != null) {
            adjustAppLogo(
                context,
                appLogoView,
                appLogoProvider,
                navigationMode,
                appLogoPosition,
                libraryPageScroller,
            )
        } else {
            val appLogoDrawable = appLogoProvider.getAppLogoDrawableForMenuTabNavigator()

            // A null drawable leaves the menu navigator's logo untouched.
            if (appLogoDrawable != null) {
                menuTabNavigator?.setAppLogo(appLogoDrawable, false)
            }
        }
    }

    /**
     * Resolved on each access, so after fallback the same calls reach the sliding layout, or the
     * menu navigator when there is no sliding layout; it may still be null.
     */
    private val navigator: TabNavigator?
        get() {
            if (usesFloatingTabBar) {
                return floatingTabBar
            }
            return slidingTabLayout ?: menuTabNavigator
        }

    private fun getNavigatorTheme(
        configuration: UiConfiguration,
        hasMoreThanOneEdition: Boolean,
    ): TabNavigatorTheme {
        val colorsConfiguration: ColorConfiguration = configuration.getColorsConfiguration()
        // Button mode uses fixed 14 dp top and bottom padding, while other modes take their
        // padding from the app UI configuration.
        return if (navigationMode == NavigationMode.WITH_BUTTONS) {
            TabNavigatorTheme(
                backgroundColor = colorsConfiguration.getColorTabBarBackground().colorForCurrentTheme(context),
                indicatorColor = colorsConfiguration.getColorTabBarIndicator().colorForCurrentTheme(context),
                indicatorHeightDP = configuration.getTabBarSelectedIndicatorHeight(),
                indicatorBackgroundColor = configuration
                    .getColorsConfiguration()
                    .getSelectionViewBackgroundColor()
                    .colorForCurrentTheme(context),
                selectedTitleStyle = configuration.getAppUiConfiguration().tabBarSelectedItemTitleStyle,
                unselectedTitleStyle = configuration.getAppUiConfiguration().tabBarUnselectedItemTitleStyle,
                topPaddingDp = 14,
                bottomPaddingDp = 14,
            )
        } else {
            // With more than one edition the bottom padding is 0; with one or none it is the
            // configured tabBarViewBottomPaddingDP.
            fun getBottomPaddingValue(): Int {
                return if (hasMoreThanOneEdition) {
                    0
                } else {
                    configuration.getAppUiConfiguration().tabBarViewBottomPaddingDP
                }
            }
            TabNavigatorTheme(
                backgroundColor = colorsConfiguration.getColorTabBarBackground().colorForCurrentTheme(context),
                indicatorColor = colorsConfiguration.getColorTabBarIndicator().colorForCurrentTheme(context),
                indicatorHeightDP = configuration.getTabBarSelectedIndicatorHeight(),
                indicatorBackgroundColor = configuration
                    .getColorsConfiguration()
                    .getSelectionViewBackgroundColor()
                    .colorForCurrentTheme(context),
                selectedTitleStyle = configuration.getAppUiConfiguration().tabBarSelectedItemTitleStyle,
                unselectedTitleStyle = configuration.getAppUiConfiguration().tabBarUnselectedItemTitleStyle,
                topPaddingDp = configuration.getAppUiConfiguration().tabBarViewTopPaddingDP,
                bottomPaddingDp = getBottomPaddingValue(),
            )
        }
    }

    /**
     * Returns at once unless the floating bar is active, so any call after the first does nothing.
     */
    fun fallBackFromFloatingTabBar() {
        if (!usesFloatingTabBar) {
            return
        }

        usesFloatingTabBar = false
        floatingTabBar?.disable()
        // Replays setup's steps; because the flag was cleared first, navigator now resolves to the
        // sliding or menu navigator.
        setUpNavigator?.invoke()
        // Reapplies the remembered visibility to the sliding layout, which the constructor had
        // hidden.
        setTabBarVisible(isTabBarVisible)
    }

    /**
     * Stores the value before applying it, so a later fallback reuses it.
     */
    fun setTabBarVisible(isTabBarVisible: Boolean) {
        this.isTabBarVisible = isTabBarVisible

        if (usesFloatingTabBar) {
            floatingTabBar?.setVisible(isTabBarVisible)
        } else {
            // GONE rather than INVISIBLE, so the hidden layout takes no space.
            slidingTabLayout?.visibility = if (isTabBarVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Reaches only the current navigator; unlike setup, this call is not replayed on fallback.
     */
    fun setViewPager(viewPager: ViewPager) {
        navigator?.setViewPager(viewPager)
    }

    fun setup(
        provider: TabTitleProvider,
        viewPager: ViewPager,
        pageChangeListener: ViewPager.OnPageChangeListener,
        configuration: UiConfiguration,
        hasMoreThanOneEdition: Boolean,
    ) {
        // The theme is computed once and captured by the closure, so a fallback reuses it without
        // rereading the configuration.
        val theme = getNavigatorTheme(
            configuration = configuration,
            hasMoreThanOneEdition = hasMoreThanOneEdition,
        )

        // Kept so the navigator can be set up again after falling back from the floating tab bar
        val function: () -> Unit = {
            navigator?.setTheme(theme)
            navigator?.setTabTitleProvider(provider)
            navigator?.setViewPager(viewPager)
            navigator?.setOnPageChangeListener(pageChangeListener)
            navigator?.setTapToScrollToTopListener(object : TapToScrollToTopListener {
                // Does nothing when libraryPageScroller is null.
                override fun onTapToScrollToTop() {
                    libraryPageScroller?.scrollCurrentPageToTop()
                }
            })
        }
        // Stored before running so fallBackFromFloatingTabBar can replay it; a later setup call
        // replaces it.
        setUpNavigator = function
        function()
    }
}
