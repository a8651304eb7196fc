/*
 * Hosts a Readium EPUB navigator as a child fragment and surrounds it with an action bar, a
 * table-of-contents drawer, a settings dialog, a progress label and synced-position prompts.
 * onCreate reads the guid, settings and starting locator from the arguments or saved state, gets
 * the publication and navigator factory from epub3Library, and installs the fragment factory
 * before super.onCreate so a restored child navigator is rebuilt through it. onCreateView adds the
 * navigator, wires tap input and collects its currentLocator flow, which drives onPageChanged
 * (progress events, saved position) and checkBookCompletion. updateUi pushes StyleManager's theme
 * and font size to the navigator and the views. A deferred that completes on the first page change
 * holds back the synced-position handling started in onResume.
 */
package fi.selbenix.booklibraryui.epub3

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.commitNow
import androidx.lifecycle.lifecycleScope
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.books.ActionBarViewHolder
import fi.selbenix.booklibraryui.books.BookLayoutSpec
import fi.selbenix.booklibraryui.books.SettingsDialogCreator
import fi.selbenix.booklibraryui.books.SettingsDialogViewHolder
import fi.selbenix.booklibraryui.books.StyleManager
import fi.selbenix.booklibraryui.books.Theme
import fi.selbenix.booklibraryui.books.TocViewEntry
import fi.selbenix.booklibraryui.books.TocViewManager
import fi.selbenix.booklibraryui.bookscommon.BookPosition
import fi.selbenix.booklibraryui.bookscommon.UiUtils
import fi.selbenix.booklibraryui.databinding.FragmentEpub3Binding
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.ui.getSystemBarInsets
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.rxjava.disposables.CompositeDisposable
import kotlin.math.round
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.navigator.epub.EpubPreferences
import org.readium.r2.navigator.input.InputListener
import org.readium.r2.navigator.input.TapEvent
import org.readium.r2.navigator.preferences.Color
import org.readium.r2.navigator.preferences.Spread
import org.readium.r2.navigator.util.DirectionalNavigationAdapter
import org.readium.r2.shared.ExperimentalReadiumApi
import org.readium.r2.shared.publication.Layout
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.AbsoluteUrl
import org.readium.r2.shared.util.Url

/**
 * Listener for the navigator's external-link callback; view-bound fields are cleared in
 * onDestroyView, while publication, guid and the position controller live until onDestroy.
 */
@OptIn(ExperimentalReadiumApi::class)
internal class EpubReaderFragment : Fragment(), EpubNavigatorFragment.Listener {

    /**
     * Set in onCreateView and nulled in onDestroyView; every use goes through a null check, so UI
     * updates arriving without a view do nothing.
     */
    private var binding: FragmentEpub3Binding? = null
    private var actionBarViewHolder: ActionBarViewHolder? = null
    private var tocViewManager: TocViewManager? = null
    private var settingsDialogViewHolder: SettingsDialogViewHolder? = null
    private var styleManager: StyleManager? = null
    private var navigator: EpubNavigatorFragment? = null
    private var publication: Publication? = null
    private var guid: Guid? = null
    private var bookSettings: Epub3BookSettings? = null
    /**
     * Holds only the newest pending completion report; postCompletion cancels the previous one
     * before starting another.
     */
    private var debounceCompletionJob: Job? = null
    /**
     * Filled by the pagination listener; once present, checkBookCompletion uses the exact page
     * count instead of total progression.
     */
    private var latestPageInfo: PageInfo? = null
    private val epub3Library: ProviderSingleWrapper<Epub3Library>
        get() = Provider.epub3Library
    /**
     * Null while the library is unavailable, in which case progress, completion and presentation
     * events are dropped.
     */
    private val eventListener: Epub3EventMultiListener?
        get() = epub3Library.get()?.forwardingEventListener
    private val disposeBag = CompositeDisposable()
    private var syncedPositionController: SyncedPositionController? = null
    /**
     * Completed by the first page change; later complete calls have no effect, and onResume waits
     * on it before enabling position prompts.
     */
    private val initialPageHasBeenShown = CompletableDeferred<Unit>()
    /**
     * True when the next page change comes from a jump (initial locator, TOC click, synced
     * position) rather than a swipe; passed to onDidProgress and reset right after.
     */
    private var pageDidChangeWithoutSwipe = false
    /**
     * Cleared on every page change and after the user has been asked; onResume sets it again once
     * the first page is shown.
     */
    private var mayShowPositionAlert = true

    /**
     * Runs on each foreground position update from the controller: reads the locally saved
     * position, lets the controller resolve it against the synced one (which may involve the
     * activity), and jumps to the locator it returns.
     */
    private fun askUserForPositionChoice() {
        if (!mayShowPositionAlert) return
        val guid = this.guid ?: return
        val syncedPositionController = syncedPositionController ?: return

        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            val epub3Library = epub3Library.valueOrNull() ?: return@launchWithOuterScope
            val localPosition = epub3Library.locatorStore.position(guid)?.value
            val syncedPositionResult = syncedPositionController.position(guid, localPosition, requireActivity())
            val locator = syncedPositionResult.locator

            if (locator != null) {
                // The jump counts as non-swipe unless the navigator already shows exactly this
                // locator; with no current locator it is always true.
                pageDidChangeWithoutSwipe = navigator?.currentLocator?.value == null || navigator?.currentLocator?.value != locator
                navigator?.go(locator, true)
            }

            // Once the user has been asked, further prompts stay off until onResume turns them
            // back on.
            mayShowPositionAlert = !syncedPositionResult.didAskUser
        }
    }

    /**
     * Uses three rules in order: with pagination data, the last page of the last reading-order
     * item; for fixed layout, merely being on the last item; otherwise a total progression of at
     * least 0.98 on the last item, so 0.985 completes and 0.97 does not.
     */
    private fun checkBookCompletion() {
        val publication = publication ?: return
        val navigator = navigator ?: return
        val guid = guid ?: return
        val latestPageInfo = latestPageInfo
        // Reading-order links without a locator are skipped, so the comparison is against the last
        // item that resolves.
        val href: Url? = publication.readingOrder.mapNotNull { publication.locatorFromLink(it) }.lastOrNull()?.href
        val isLastSpineItem = href == navigator.currentLocator.value.href
        if (latestPageInfo != null) {
            if (latestPageInfo.isLastPage && isLastSpineItem) {
                postCompletion(guid)
            }
        } else if (publication.metadata.layout == Layout.FIXED) {
            if (isLastSpineItem) {
                postCompletion(guid)
            }
        } else {
            val totalProgression = navigator.currentLocator.value.locations.totalProgression
            if (isLastSpineItem && totalProgression != null && totalProgression >= 0.98) {
                postCompletion(guid)
            }
        }
    }

    /**
     * Both the pagination listener and the locator flow call checkBookCompletion for the same
     * page, so the 500 ms debounce turns calls in quick succession into one onDidComplete; the job
     * is in the view scope and dies with the view.
     */
    private fun postCompletion(guid: Guid) {
        debounceCompletionJob?.cancel()
        debounceCompletionJob = viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            delay(500)
            eventListener?.onDidComplete(guid)
        }
    }

    /**
     * Builds a fresh dialog per click; each selection is written to StyleManager and applied
     * through updateUi, which also refreshes this dialog.
     */
    private fun onClickedThemeButton() {
        val actionBarViewHolder = actionBarViewHolder ?: return
        val styleManager = styleManager ?: return
        val isFixedLayout = publication?.metadata?.layout == Layout.FIXED
        val settingsDialog = SettingsDialogCreator.createSettingsDialog(
            requireContext(),
            Theme.getThemes(),
            actionBarViewHolder.actionBarHeight,
            11,
            resources.getBoolean(R.bool.centerThemeDialog),
            isFixedLayout,
            object : SettingsDialogCreator.Listener {
                override fun onSelectedFontSize(fontSize: Int) {
                    styleManager.fontSize = fontSize
                    updateUi()
                }

                override fun onSelectedTheme(theme: Theme) {
                    styleManager.theme = theme
                    updateUi()
                }
            }
        )
        // Kept so updateSettingsDialog can reflect later style changes in the open dialog.
        settingsDialogViewHolder = settingsDialog.viewHolder
        updateSettingsDialog()
        settingsDialog.dialog.show()
    }

    /**
     * Toggles the drawer if it may open; opening passes the current position, or null when the
     * navigator has no locator yet.
     */
    private fun onClickedTocButton() {
        val tocViewManager = tocViewManager ?: return
        if (!tocViewManager.canDrawerOpen()) return
        if (!tocViewManager.isDrawerOpen) {
            tocViewManager.openDrawer(navigator?.currentLocator?.value?.let { BookPosition.Epub3(it) })
        } else {
            tocViewManager.closeDrawer()
        }
    }

    /**
     * Flattens the TOC depth first, with level growing per nesting: a chapter with two sections
     * yields entries at levels 0, 1, 1 in that order.
     */
    private fun processTocEntries(publication: Publication?, result: MutableList<TocViewEntry>, links: List<Link>, level: Int) {
        for (link in links) {
            // Falls back to the manifest's lookup; a link with no locator is skipped together with
            // all its children.
            val locator = publication?.locatorFromLink(link) ?: publication?.manifest?.locatorFromLink(link) ?: continue
            // Untitled links get an empty title.
            val entry = TocViewEntry(link.title ?: "", level, null, BookPosition.Epub3(locator))
            result.add(entry)
            if (link.children.isNotEmpty()) processTocEntries(publication, result, link.children, level + 1)
        }
    }

    /**
     * Called for every locator emission: refreshes the UI, reports progress, marks the first page
     * as shown, resets the jump and prompt flags, and saves the position.
     */
    private fun onPageChanged(locator: Locator) {
        Log.debug { locator.toString() }
        updateUi()
        val guid = guid ?: return
        // A missing total progression is reported as 0.0.
        eventListener?.onDidProgress(guid, locator.locations.totalProgression ?: 0.0, pageDidChangeWithoutSwipe)
        initialPageHasBeenShown.complete(Unit)
        pageDidChangeWithoutSwipe = false
        mayShowPositionAlert = false
        // Saved in the fragment's own scope rather than the view's, so the save is not cancelled
        // when only the view goes away.
        lifecycleScope.launchWithOuterScope {
            val epub3Library = epub3Library.valueOrNull() ?: return@launchWithOuterScope
            epub3Library.locatorStore.savePosition(guid, locator)
        }
    }

    private fun toggleSystemBarVisibility(visible: Boolean) {
        val activity = activity ?: return
        val window = activity.window
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        if (visible) controller.show(WindowInsetsCompat.Type.systemBars()) else controller.hide(WindowInsetsCompat.Type.systemBars())
    }

    private fun updateSettingsDialog() {
        val settingsDialogViewHolder = settingsDialogViewHolder ?: return
        val styleManager = styleManager ?: return
        settingsDialogViewHolder.updateViews(styleManager.fontSize, styleManager.theme, false)
    }

    /**
     * Does nothing until StyleManager has both a theme and a font size.
     */
    private fun updateUi() {
        val styleManager = styleManager ?: return
        val theme = styleManager.theme ?: return
        val bookFontSize = styleManager.fontSize ?: return

        actionBarViewHolder?.updateViews(theme, publication?.metadata?.title ?: "")
        tocViewManager?.updateViews(theme)
        binding?.bookContainer?.setBackgroundColor(theme.pageColor)
        binding?.progressLabel?.setTextColor(theme.inactiveColor)

        val windowSize = activity?.let { AndroidVersionUtils.windowSize(it) }
        val windowWidth = windowSize?.width
        val windowHeight = windowSize?.height
        val isTabletLandscape = windowWidth != null && windowHeight != null && UiUtils.isLandscape(windowWidth, windowHeight)
        // Two-page spreads are used only in landscape and only when the book settings do not
        // disable them.
        val spreadMode = if (isTabletLandscape && bookSettings?.disableSpreads != true) Spread.ALWAYS else Spread.NEVER

        navigator?.submitPreferences(
            EpubPreferences(
                Color(theme.pageColor),
                null,
                null,
                BookLayoutSpec.readiumFontSize(bookFontSize),
                null,
                true,
                textColor = Color(theme.textColor),
                spread = spreadMode
            )
        )

        // In landscape the label is hidden; otherwise it shows rounded total progression, e.g.
        // 0.456 becomes "46%".
        if (isTabletLandscape) {
            binding?.progressLabel?.visibility = View.GONE
        } else {
            binding?.progressLabel?.visibility = View.VISIBLE
            val progress = round((navigator?.currentLocator?.value?.locations?.totalProgression ?: 0.0) * 100.0).toInt()
            binding?.progressLabel?.text = "$progress%"
        }

        updateSettingsDialog()
    }

    /**
     * Rotation changes the spread choice, so preferences and the label are recomputed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateUi()
    }

    /**
     * All setup runs before super.onCreate because restoring child fragments there needs the
     * fragment factory; requireNotNull throws IllegalArgumentException when the guid or the
     * readium requirements are missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val guid = requireNotNull(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33 offers typed getters; older versions cast the untyped result and get null
                // on a wrong type.
                arguments?.getSerializable(EXTRA_GUID, Guid::class.java)
            } else {
                arguments?.getSerializable(EXTRA_GUID) as? Guid
            }
        ) { "no guid available" }
        this.guid = guid

        bookSettings = (
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments?.getSerializable(EXTRA_SETTINGS, Epub3BookSettings::class.java)
            } else {
                arguments?.getSerializable(EXTRA_SETTINGS) as? Epub3BookSettings
            }
        ) ?: run {
            Log.warn { "Expected book settings but got null, using defaults" }
            Epub3BookSettings()
        }

        // Styles come from private shared preferences under a fixed name, so theme and font size
        // carry over between books.
        styleManager = StyleManager(requireContext().getSharedPreferences("richie-epub3", Context.MODE_PRIVATE), requireContext())
        val readiumRequirements = requireNotNull(epub3Library.get()?.readiumRequirements(guid)) { "no readium requirements available" }
        publication = readiumRequirements.publication
        val navigatorFactory = readiumRequirements.navigatorFactory

        // The saved state wins over the locator the fragment was created with
        val locator = savedInstanceState?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(EXTRA_LOCATOR, Locator::class.java)
            } else {
                it.getParcelable<Parcelable>(EXTRA_LOCATOR) as? Locator
            }
        } ?: arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(EXTRA_LOCATOR, Locator::class.java)
            } else {
                it.getParcelable<Parcelable>(EXTRA_LOCATOR) as? Locator
            }
        }
        // A starting locator means the first page change is a jump, not a swipe.
        pageDidChangeWithoutSwipe = locator != null

        // Each page turn hides the system bars and action bar, records the page position and
        // checks for completion.
        val listener = object : EpubNavigatorFragment.PaginationListener {
            override fun onPageChanged(pageIndex: Int, totalPages: Int, locator: Locator) {
                toggleSystemBarVisibility(false)
                actionBarViewHolder?.toggleActionBarVisibility(false, false)
                latestPageInfo = PageInfo(pageIndex, totalPages, locator)
                checkBookCompletion()
            }

            override fun onPageLoaded() {
                super.onPageLoaded()
            }
        }

        val configuration = EpubNavigatorFragment.Configuration().apply { useReadiumCssFontSize = true }
        // The factory gets this fragment as the listener for external links and carries the
        // starting locator.
        val factory = navigatorFactory.createFragmentFactory(locator, listener = this, paginationListener = listener, configuration = configuration)
        childFragmentManager.fragmentFactory = factory

        // A controller exists only when the library provides a synced position provider; its
        // subscription is disposed in onDestroy.
        syncedPositionController = epub3Library.get()?.syncedReadingPositionProvider?.let { SyncedPositionController(it) }
            ?.also { controller -> controller.afterForegroundPositionUpdate().subscribeBy { askUserForPositionChoice() }.disposeIn(disposeBag) }

        super.onCreate(savedInstanceState)
        // Paired with onDismissed in onDestroy.
        eventListener?.onPresented(guid)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentEpub3Binding.inflate(inflater, container, false)

        // After a restore the child manager recreates the navigator itself, so it is added only on
        // first creation; commitNow makes it findable by tag right below.
        if (savedInstanceState == null) {
            childFragmentManager.commitNow {
                add(R.id.readium_container, EpubNavigatorFragment::class.java, Bundle(), "EpubNavigatorFragment")
            }
        }

        // The top inset pads the toolbar and TOC; the bottom inset pads only the TOC.
        getSystemBarInsets(binding.root, false) { _, systemBarInsets ->
            val statusBarCutoutInset = systemBarInsets.top
            val navigationBarInset = systemBarInsets.bottom

            binding.toolbar.setPadding(
                binding.toolbar.paddingLeft,
                statusBarCutoutInset,
                binding.toolbar.paddingRight,
                binding.toolbar.paddingBottom
            )

            binding.tocView.setPadding(
                binding.tocView.paddingLeft,
                statusBarCutoutInset,
                binding.tocView.paddingRight,
                navigationBarInset
            )
        }

        // The cast throws if no fragment has that tag.
        navigator = childFragmentManager.findFragmentByTag("EpubNavigatorFragment") as EpubNavigatorFragment

        navigator?.addInputListener(DirectionalNavigationAdapter(navigator!!))

        // Each tap toggles the system bars and the action bar together and consumes the event.
        navigator?.addInputListener(object : InputListener {
            override fun onTap(event: TapEvent): Boolean {
                if (actionBarViewHolder?.isActionBarVisible == true) {
                    toggleSystemBarVisibility(false)
                    actionBarViewHolder?.toggleActionBarVisibility(false, false)
                } else {
                    toggleSystemBarVisibility(true)
                    actionBarViewHolder?.toggleActionBarVisibility(true, false)
                }
                return true
            }
        })

        // Collected in the view scope; the flow's current value is delivered at once, so
        // onPageChanged runs when collection starts.
        navigator?.currentLocator?.let { flow ->
            flow.onEach {
                onPageChanged(it)
                checkBookCompletion()
            }.launchIn(viewLifecycleOwner.lifecycleScope)
        }

        UiUtils.configureTocView(binding.tocView)
        // Falls back to the default theme until StyleManager has one.
        val theme = styleManager?.theme ?: Theme.getDefaultTheme(requireContext())
        actionBarViewHolder = UiUtils.configureActionBar(
            binding.toolbar,
            binding.actionBar.root,
            { onClickedTocButton() },
            { onClickedThemeButton() }
        )

        val currentPublication = publication
        tocViewManager = TocViewManager(
            binding.tocView,
            binding.drawerContainer,
            object : TocViewManager.Listener {
                override fun onTocItemClicked(position: BookPosition) {
                    // A TOC jump is reported as non-swipe.
                    pageDidChangeWithoutSwipe = true
                    (position as? BookPosition.Epub3)?.locator?.let { navigator?.go(it, true) }
                }
            }
        ).apply {
            val tocList = mutableListOf<TocViewEntry>()
            val links = currentPublication?.tableOfContents
            if (currentPublication != null && links != null) {
                processTocEntries(currentPublication, tocList, links, 0)
                setTocList(tocList)
            } else {
                setTocList(emptyList())
            }
            updateViews(theme)
        }

        this.binding = binding
        return binding.root
    }

    /**
     * Disposes subscriptions and reports dismissal with the guid read in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposeBag.dispose()
        styleManager = null
        guid?.let { eventListener?.onDismissed(it) }
    }

    /**
     * Releases view-bound objects; handlers check these fields for null before use.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        navigator = null
        actionBarViewHolder = null
        tocViewManager = null
    }

    override fun onExternalLinkActivated(url: AbsoluteUrl) {
        CommonIntentLauncher.openUrl(url.toString(), requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateUi()
    }

    /**
     * Waits for the first page before re-enabling prompts and resuming the controller; the wait is
     * cancelled if the view is destroyed first.
     */
    override fun onResume() {
        super.onResume()
        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            initialPageHasBeenShown.await()
            mayShowPositionAlert = true
            syncedPositionController?.onResume()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored under the same key as the argument, so onCreate prefers it on recreation; nothing
        // useful is stored once the navigator is gone.
        outState.putParcelable(EXTRA_LOCATOR, navigator?.currentLocator?.value)
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val EXTRA_GUID = "guid"
        private const val EXTRA_LOCATOR = "locator"
        private const val EXTRA_SETTINGS = "settings"
        /**
         * Builds the fragment with its arguments; a null locator is simply not stored.
         */
        fun create(guid: Guid, locator: Locator?, settings: Epub3BookSettings) = EpubReaderFragment().apply {
            arguments = Bundle().apply {
                putSerializable(EXTRA_GUID, guid)
                putSerializable(EXTRA_SETTINGS, settings)
                locator?.let { putParcelable(EXTRA_LOCATOR, it) }
            }
        }
    }

    /**
     * pageIndex is zero-based, so index 4 of 5 total pages is the last page.
     */
    data class PageInfo(val pageIndex: Int, val totalPages: Int, val locator: Locator) {
        val isLastPage = pageIndex == totalPages - 1
    }
}
