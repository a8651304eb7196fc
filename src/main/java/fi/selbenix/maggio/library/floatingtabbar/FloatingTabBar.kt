/*
 * Shows a tab bar fixed to the bottom of a CoordinatorLayout, drawn by a plain SDK layout
 * controller, and serves as the TabNavigator for a ViewPager. When the pager changes page, the
 * selected tab is written to the membership store and the selection marks on the bar's views are
 * refreshed; tapping a SelectTab target moves the pager. Loading goes through updateDay, which
 * runs when the process comes to the foreground, when the clock or time zone changes, and from a
 * midnight job, and rebuilds the input JSON each time. Container layout, window inset and fold
 * changes all go to updateArea, which hands the controller the size, safe insets and reserved
 * rectangles in density-independent units. publishBottomInset tells the host the bar's height only
 * while the bar is enabled, wanted and shown, and destroying the lifecycle owner unregisters every
 * listener.
 */
package fi.selbenix.maggio.library.floatingtabbar

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.n3k.AssetAccess
import fi.selbenix.maggio.library.n4k.News4000FeedListSources
import fi.selbenix.maggio.library.n4k.News4000Insets
import fi.selbenix.maggio.library.n4k.News4000LoadValues
import fi.selbenix.maggio.library.n4k.News4000PlainLayoutController
import fi.selbenix.maggio.library.n4k.News4000PlainView
import fi.selbenix.maggio.library.n4k.News4000Rect
import fi.selbenix.maggio.library.n4k.News4000SdkIntegrations
import fi.selbenix.maggio.library.n4k.News4000Size
import fi.selbenix.maggio.library.n4k.News4000StandaloneBlueConic
import fi.selbenix.maggio.library.n4k.News4000TapTarget
import fi.selbenix.maggio.library.n4k.News4000TapTargetCarrying
import fi.selbenix.maggio.library.news.NewsFeedProvider
import fi.selbenix.maggio.library.ui.LibraryPageAdapter
import fi.selbenix.maggio.library.ui.tabs.TabNavigator
import fi.selbenix.maggio.library.ui.tabs.TabNavigatorTheme
import fi.selbenix.maggio.library.ui.tabs.TabTitleProvider
import fi.selbenix.maggio.library.ui.view.TapToScrollToTopListener
import java.time.Clock
import java.time.LocalDate
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * The News4000 floating tab bar: the plain SDK view fixed to the bottom of the screen.
 *
 * Tapping a SelectTab target selects the tab's page in the view pager.
 */
class FloatingTabBar
/**
 * The bundle pair holds the description JSON and its assets, which are passed unchanged to every
 * load. The clock and date formatter have defaults and decide which day and which midnight the bar
 * uses.
 */
internal constructor(
    private val activity: Activity,
    private val container: CoordinatorLayout,
    private val lifecycleOwner: LifecycleOwner,
    private val config: FloatingTabBarConfig,
    private val bundle: Pair<String, AssetAccess>,
    sources: News4000FeedListSources,
    private val onBottomInsetChanged: (Int) -> Unit,
    private val onFailed: () -> Unit,
    private val dayFeeds: () -> List<NewsFeedProvider>,
    private val clock: Clock = Clock.systemUTC(),
    private val dateFormatter: FloatingTabBarDateFormatter = FloatingTabBarIcuDateFormatter(),
) : TabNavigator {
    // The single SDK view that init adds to the container and that the layout controller renders
    // into.
    private val view = News4000PlainView(activity)
    // Keeps the selected tab id and starts with config.initialTab. It is written only by
    // updateSelection and read when marking views and when deciding whether a tap means scroll to
    // top.
    private val membershipStore = FloatingTabBarMembershipStore(sources.stores.membership, config.initialTab)
    // Builds the input JSON and works out today and the next midnight, both of which depend on the
    // formatter.
    private val input = FloatingTabBarInput(config, dateFormatter)

    // Reports its state through a flow, which init collects. Both callbacks run on events from the
    // controller: taps go to handleTap, and every newly shown tree gets its selection marks
    // through updateSelectedViews.
    private val layoutController =
        News4000PlainLayoutController(
            view = view,
            lifecycleOwner = lifecycleOwner,
            imageSources = sources.imageSources,
            richieVersion = FLOATING_TAB_BAR_NUMBER_STATES_HASH,
            membershipStore = membershipStore,
            sharedStateStore = sources.stores.sharedState,
            today = { sources.stores.today.value },
            integrations = News4000SdkIntegrations(News4000StandaloneBlueConic.create(activity)),
            onTapTarget = ::handleTap,
            // A shown tree has new views, which get the selection marks again.
            onTreeShown = ::updateSelectedViews,
        )

    // Null until setViewPager is called and again after cleanup. Every pager operation skips when
    // it is null.
    private var viewPager: ViewPager? = null
    // Only ever goes from true to false, in disable. After that, loading, area updates, attaching
    // a pager and showing the view all stop.
    private var isEnabled = true
    // The host's visibility wish from setVisible. It is kept apart from isEnabled so that a
    // disabled bar stays hidden even when the host asks to show it.
    private var isWanted = true
    // The last inset reported to onBottomInsetChanged. Because it starts at 0, the host hears
    // nothing until the bar actually takes up space.
    private var bottomInset = 0
    // Null until the first updateDay, so the first call never counts as a day change.
    private var day: LocalDate? = null
    // The last JSON handed to the controller, used by loadInput to skip loading an identical input
    // again.
    private var loadedInputJson: String? = null
    private var midnightJob: Job? = null
    // Bounds of separating folds in window coordinates, replaced by each window layout update and
    // read by updateArea.
    private var foldRects: List<Rect> = emptyList()
    // The host's page listener. It is stored so it can move along with the pager in setViewPager
    // and be removed in disable and cleanup.
    private var swiperPageChangeListener: ViewPager.OnPageChangeListener? = null
    private var tapToScrollToTopListener: TapToScrollToTopListener? = null

    private val selectionListener =
        object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // This also fires after a tap in selectTab calls setCurrentItem, so both taps and
                // swipes update the selection through this one path.
                updateSelection(position)
            }
        }

    private val clockChangeReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.info("Floating tab bar: ${intent.action}")
                // A time or time zone change can move the local day, so the day is checked again
                // and midnight is rescheduled.
                updateDay()
            }
        }

    private val foregroundObserver =
        object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                // Adding this observer replays onStart when the process is already started. That
                // is what triggers the first updateDay, and with it the first load.
                updateDay()
            }
        }

    // Any change to the container's bounds changes the area and safe insets handed to the
    // controller.
    private val containerLayoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> updateArea() }

    // The bar's height can change after a layout, and publishBottomInset reports only real
    // changes.
    private val viewLayoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> publishBottomInset() }

    init {
        // Gravity places the bar at the bottom centre. updateArea later sets its bottom margin to
        // match the bottom system inset.
        container.addView(
            view,
            CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).also { it.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL },
        )
        view.addOnLayoutChangeListener(viewLayoutListener)
        container.addOnLayoutChangeListener(containerLayoutListener)
        // Recomputes the area after the window insets change
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            view.post { updateArea() }
            insets
        }

        if (config.unreadBadges) {
            Log.info("Floating tab bar: unread badges aren't supported on Android yet")
        }

        // Each state change may show or hide the bar's height, so the inset is published again on
        // every emission, not only on failure. After FAILED, the host is asked through onFailed to
        // use another navigator.
        lifecycleOwner.lifecycleScope.launchWithOuterScope {
            layoutController.state.collect { state ->
                if (state == News4000PlainLayoutController.State.FAILED) {
                    Log.error("Floating tab bar: the bar has no layout, falling back to the tab layout")
                    onFailed()
                }
                publishBottomInset()
            }
        }

        lifecycleOwner.lifecycleScope.launchWithOuterScope {
            // Fold information is collected only while the owner is started, and collection
            // restarts each time it starts again.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                WindowInfoTracker.getOrCreate(activity).windowLayoutInfo(activity).collect { layoutInfo ->
                    val foldingFeatures = layoutInfo.displayFeatures.filterIsInstance<FoldingFeature>()
                    foldingFeatures.forEach { feature -> Log.debug { "Floating tab bar: $feature" } }
                    // Only folds that separate the screen are kept clear of the bar
                    foldRects = foldingFeatures.filter { it.isSeparating }.map { it.bounds }
                    updateArea()
                }
            }
        }

        val clockChangeFilter = IntentFilter()
        clockChangeFilter.addAction(Intent.ACTION_TIME_CHANGED)
        clockChangeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
        ContextCompat.registerReceiver(
            activity,
            clockChangeReceiver,
            clockChangeFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )

        // The observer belongs to the whole process, not to this owner, so cleanup must remove it
        // to keep this instance from being called after destruction.
        ProcessLifecycleOwner.get().lifecycle.addObserver(foregroundObserver)
        lifecycleOwner.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    cleanup()
                }
            },
        )

        // This does nothing while the container is still unmeasured. The layout listener calls it
        // again once the container has a size.
        updateArea()
    }

    /** The locale of the app, preferring the app's own locales over the configuration's locale. */
    private fun appLocale(): Locale =
        AppCompatDelegate.getApplicationLocales().get(0) ?: activity.resources.configuration.locales[0]

    // Runs on the owner's onDestroy and undoes everything init and setViewPager registered,
    // including the host's page listener.
    private fun cleanup() {
        midnightJob?.cancel()
        activity.unregisterReceiver(clockChangeReceiver)
        ProcessLifecycleOwner.get().lifecycle.removeObserver(foregroundObserver)
        container.removeOnLayoutChangeListener(containerLayoutListener)
        view.removeOnLayoutChangeListener(viewLayoutListener)
        viewPager?.removeOnPageChangeListener(selectionListener)
        swiperPageChangeListener?.let { viewPager?.removeOnPageChangeListener(it) }
        viewPager = null
    }

    private val tabConfigurations: Array<TabConfiguration>?
        get() = Provider.static.userProfile.appConfig?.tabConfigurations

    private fun handleTap(target: News4000TapTarget) {
        when (target) {
            is News4000TapTarget.SelectTab -> selectTab(target.id)
            else -> Log.info("Floating tab bar: ignoring the tap target $target")
        }
    }

    /** Builds the input JSON for the current state and loads it into the view. */
    private fun loadInput() {
        // Once the bar is disabled, nothing is loaded, not even on a day change.
        if (!isEnabled) return
        val (descriptionJson, descriptionAssets) = bundle
        val inputJson =
            input.json(
                tabNames = tabConfigurations.orEmpty().associate { configuration -> configuration.identifier to (configuration.name.orEmpty()) },
                now = clock.instant(),
                locale = appLocale(),
            )
        // An identical input is not reloaded while the bar is shown
        if (inputJson == loadedInputJson && layoutController.state.value == News4000PlainLayoutController.State.SHOWN) {
            return
        }
        // Recorded before load, so a reload with the same input is skipped only once the
        // controller reports SHOWN.
        loadedInputJson = inputJson
        layoutController.load(
            News4000LoadValues(
                inputJson,
                descriptionJson,
                descriptionAssets,
            ),
        )
    }

    private fun publishBottomInset() {
        val inset =
            if (isEnabled && isWanted && layoutController.state.value == News4000PlainLayoutController.State.SHOWN) {
                view.height
            } else {
                0
            }
        if (inset != bottomInset) {
            bottomInset = inset
            onBottomInsetChanged(inset)
        }
    }

    private fun scheduleMidnight() {
        // Only one midnight job exists at a time. Each updateDay replaces the previous one.
        midnightJob?.cancel()
        val now = clock.instant()
        // When the input gives no next midnight, no job is scheduled until another updateDay call.
        val midnight = input.nextMidnight(now) ?: return
        midnightJob =
            lifecycleOwner.lifecycleScope.launchWithOuterScope {
                // If midnight has already passed, the delay is clamped to 0 so the update runs at
                // once.
                val delay = maxOf(0L, midnight.toEpochMilli() - clock.millis())
                delay(delay)
                Log.info("Floating tab bar: midnight")
                // updateDay schedules the following midnight, so the job repeats every day.
                updateDay()
            }
    }

    private fun selectTab(id: String) {
        if (id !in config.tabIds) {
            Log.warn("Floating tab bar: $id is not one of the bar's tabs, ignoring the tap")
            return
        }
        // A tap on the tab that is already selected asks the host to scroll to the top instead of
        // moving the pager.
        if (id == membershipStore.selectedTab) {
            tapToScrollToTopListener?.onTapToScrollToTop()
            return
        }
        val viewPager = viewPager ?: return
        val position =
            (viewPager.adapter as? LibraryPageAdapter)?.getItemPosition(id) ?: PagerAdapter.POSITION_NONE
        if (position == PagerAdapter.POSITION_NONE) {
            Log.warn("Floating tab bar: the tab $id has no page, ignoring the tap")
            return
        }
        // The selected tab is not written here; it changes only when the pager reports the page
        // through selectionListener.
        viewPager.setCurrentItem(position, true)
    }

    private fun updateArea() {
        val width = container.width
        val height = container.height
        // An unmeasured container would give a zero size, so it is skipped until a later layout.
        if (width <= 0 || height <= 0 || !isEnabled) return
        val density = activity.resources.displayMetrics.density.toDouble()

        // System insets and fold rectangles are in window coordinates, while the area is relative to the container
        val containerLocation = IntArray(2)
        container.getLocationInWindow(containerLocation)

        val windowInsets = ViewCompat.getRootWindowInsets(container)
        val systemInsets =
            windowInsets?.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        val rootView = container.rootView

        // Only the part of each system inset that overlaps the container counts
        val safeAreaInsets =
            Rect(
                maxOf(0, (systemInsets?.left ?: 0) - containerLocation[0]),
                maxOf(0, (systemInsets?.top ?: 0) - containerLocation[1]),
                maxOf(0, (systemInsets?.right ?: 0) - (rootView.width - containerLocation[0] - width)),
                maxOf(0, (systemInsets?.bottom ?: 0) - (rootView.height - containerLocation[1] - height)),
            )

        // Cutouts are treated like folds: each becomes a reserved area that the layout keeps
        // clear.
        val cutoutRects = windowInsets?.displayCutout?.boundingRects.orEmpty()
        val folds = (foldRects + cutoutRects)

        val exclusionZones =
            folds.mapNotNull { rect ->
                reservedArea(rect, containerLocation, width, height, density)
            }

        layoutController.setArea(
            News4000PlainLayoutController.Area(
                size = News4000Size(width = width / density, height = height / density),
                safeAreaInsets =
                    News4000Insets(
                        top = safeAreaInsets.top / density,
                        bottom = safeAreaInsets.bottom / density,
                        left = safeAreaInsets.left / density,
                        right = safeAreaInsets.right / density,
                    ),
                reservedAreas = exclusionZones,
            ),
        )

        // Keeps the bar above the bottom system inset
        val params = view.layoutParams as CoordinatorLayout.LayoutParams
        // The layout params are set only when the margin actually changes, so each call does not
        // request another layout, which would run this method again through the layout listener.
        if (params.bottomMargin != safeAreaInsets.bottom) {
            params.bottomMargin = safeAreaInsets.bottom
            view.layoutParams = params
        }
    }

    /** Refreshes the day feeds when the day has changed, reloads the bar and schedules the next midnight update. */
    private fun updateDay() {
        val instant = clock.instant()
        val currentDay = input.today(instant)
        val oldDay = day
        // On the first call oldDay is null and no feeds are refreshed. Later, only a change in the
        // date refreshes them.
        if (oldDay != null && currentDay != oldDay) {
            Log.info("Floating tab bar: the day changed, refreshing the day feeds")
            dayFeeds().forEach { it.update() }
        }
        day = currentDay
        // Loads even when the day is unchanged, but loadInput skips an identical input while the
        // bar is shown.
        loadInput()
        scheduleMidnight()
    }

    private fun updateSelectedViews() {
        visitSelectedViews(view)
    }

    private fun visitSelectedViews(view: View) {
        // Only the first SelectTab target of a view counts.
        val id = (view as? News4000TapTargetCarrying)?.tapTargets?.firstNotNullOfOrNull { (it as? News4000TapTarget.SelectTab)?.id }
        if (id != null) {
            // A view that carries a tab id is marked, and its children are not visited, so a
            // nested target under a marked view is left unmarked.
            view.isSelected = id == membershipStore.selectedTab
            return
        }
        val viewGroup = view as? ViewGroup ?: return
        for (childIndex in 0 until viewGroup.childCount) {
            visitSelectedViews(viewGroup.getChildAt(childIndex))
        }
    }

    private fun updateSelection(position: Int) {
        // A position without a tab identifier, or a pager without a LibraryPageAdapter, leaves the
        // selection unchanged.
        val id = (viewPager?.adapter as? LibraryPageAdapter)?.tabIdentifier(position) ?: return
        membershipStore.selectedTab = id
        updateSelectedViews()
    }

    /** Hides the bar, detaches it from the view pager and frees the layout's memory. */
    fun disable() {
        isEnabled = false
        viewPager?.removeOnPageChangeListener(selectionListener)
        swiperPageChangeListener?.let { viewPager?.removeOnPageChangeListener(it) }
        view.visibility = View.GONE
        // Since isEnabled is now false, loadInput and updateArea return early, so no later call
        // loads the bar again.
        layoutController.freeMemory()
        publishBottomInset()
    }

    override fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        // The previous host listener is removed from the current pager. If no pager is attached
        // yet, the new listener is only stored, and setViewPager adds it later.
        swiperPageChangeListener?.let { viewPager?.removeOnPageChangeListener(it) }
        swiperPageChangeListener = listener
        viewPager?.addOnPageChangeListener(listener)
    }

    override fun setTabTitleProvider(tabTitleProvider: TabTitleProvider) {}

    override fun setTapToScrollToTopListener(tapToScrollToTopListener: TapToScrollToTopListener) {
        this.tapToScrollToTopListener = tapToScrollToTopListener
    }

    override fun setTheme(theme: TabNavigatorTheme) {}

    override fun setViewPager(viewPager: ViewPager) {
        if (!isEnabled) return
        // Both listeners move from the old pager to the new one, so events from the old pager stop
        // changing the selection.
        this.viewPager?.let { previous ->
            previous.removeOnPageChangeListener(selectionListener)
            swiperPageChangeListener?.let { previous.removeOnPageChangeListener(it) }
        }
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(selectionListener)
        swiperPageChangeListener?.let { viewPager.addOnPageChangeListener(it) }
        // Syncs the highlight with the current page
        updateSelection(viewPager.currentItem)
    }

    fun setVisible(visible: Boolean) {
        isWanted = visible
        // The view appears only when the host wants it and the bar is still enabled. The inset is
        // then published again to match.
        view.visibility = if (visible && isEnabled) View.VISIBLE else View.GONE
        publishBottomInset()
    }

    private companion object {
        private const val FLOATING_TAB_BAR_NUMBER_STATES_HASH = 202611078

        /**
         * Converts a rectangle in window coordinates into the part of it inside the container, in density-independent
         * units, or null when it lies outside the container.
         */
        fun reservedArea(
            rect: Rect,
            containerLocation: IntArray,
            width: Int,
            height: Int,
            density: Double,
        ): News4000Rect? {
            val left = rect.left - containerLocation[0]
            val top = rect.top - containerLocation[1]
            val right = rect.right - containerLocation[0]
            val bottom = rect.bottom - containerLocation[1]
            // The comparisons are strict, so a rectangle that only touches an edge is kept as a
            // zero-size area. For example, a rect from 0,1200 to 1080,1240 with the container at
            // 0,100, size 1080 by 2000 and density 2.5 gives x 0, y 440, width 432, height 16.
            if (right < 0 || bottom < 0 || left > width || top > height) return null
            // Clamping keeps only the part inside the container, so a fold reaching past an edge
            // is cut at that edge.
            val clampedLeft = left.coerceIn(0, width)
            val clampedTop = top.coerceIn(0, height)
            val clampedRight = right.coerceIn(0, width)
            val clampedBottom = bottom.coerceIn(0, height)
            return News4000Rect(
                x = clampedLeft / density,
                y = clampedTop / density,
                width = (clampedRight - clampedLeft) / density,
                height = (clampedBottom - clampedTop) / density,
            )
        }
    }
}
