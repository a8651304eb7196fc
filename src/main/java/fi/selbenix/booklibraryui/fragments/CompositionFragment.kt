/*
 * Shows a composition (books, podcasts and book lists) as a grid in a RecyclerView, with factory
 * variants for category, featured, music and podcasts screens. onCreate and onBookLibraryUpdated
 * call createViewModel, which works out a composition name from the arguments or the app config.
 * It then loads the composition through CompositionProvider, turns it into a CompositionViewModel
 * and hands it to the adapter through setContentVisible, switching the screen between its loading,
 * content and error views. View-bound fields are built in onCreateView and nulled in
 * onDestroyView. viewModelDisposeBag holds the load subscription, viewLifecycleDisposeBag holds
 * subscriptions tied to the view, and viewModelLoadCleared makes the next onCreateView restart a
 * load that was cut off when the view went away.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.BookListItemWidthCalculator
import fi.selbenix.booklibraryui.BooksViewModel
import fi.selbenix.booklibraryui.DynamicColumnsGridLayoutManager
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.Tab
import fi.selbenix.booklibraryui.adapters.BookListAdapter
import fi.selbenix.booklibraryui.adapters.CompositionListAdapter
import fi.selbenix.booklibraryui.analytics.BookEventLogger
import fi.selbenix.booklibraryui.analytics.EventLoggingHelper
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentCompositionBinding
import fi.selbenix.booklibraryui.feed.CompositionProvider
import fi.selbenix.booklibraryui.feed.PodcastIdentifier
import fi.selbenix.booklibraryui.feed.SourcePreference
import fi.selbenix.booklibraryui.feed.ViewState
import fi.selbenix.booklibraryui.fragments.details.openDetailFragment
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.openFragmentInCurrentBookLibraryTab
import fi.selbenix.booklibraryui.viewmodel.CompositionViewModel
import fi.selbenix.booklibraryui.viewmodel.CompositionViewModelProvider
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.BooksConfig
import fi.selbenix.common.appconfig.ConfigStore
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.valueOrThrow
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.rxjava.disposables.CompositeDisposable

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class CompositionFragment : ActionBarUpdatingFragment() {
    companion object {
        /**
         * No "actionbarid" key is stored here, so Bundle.getInt in actionBarId returns its default
         * 0 for this variant.
         */
        fun create(compositionName: String) = CompositionFragment().apply {
            arguments = bundleOf("compositionname" to compositionName)
        }

        /**
         * The book list name is stored only when it is non-null; the category search in
         * onSearchButtonClicked opens only when it is present.
         */
        fun createCategoryFragment(
            category: String,
            compositionName: String,
            bookListName: String?,
        ) = CompositionFragment().apply {
            arguments = bundleOf("category" to category, "compositionname" to compositionName).apply {
                bookListName?.let { putString("booklistname", it) }
            }
        }

        /**
         * No composition name is passed; compositionName() takes the first entry of the configured
         * appContentCompositions instead.
         */
        fun createFeaturedFragment() = CompositionFragment().apply {
            arguments = bundleOf("actionbarid" to Tab.FEATURED.id)
        }

        /**
         * Uses the fixed composition name "_music" together with the music tab id.
         */
        fun createMusicFragment() = CompositionFragment().apply {
            arguments = bundleOf(
                "compositionname" to "_music",
                "actionbarid" to Tab.MUSIC.id,
            )
        }

        /**
         * No composition name is passed; compositionName() takes the second entry of the
         * configured appContentCompositions.
         */
        fun createPodcastsFragment() = CompositionFragment().apply {
            arguments = bundleOf("actionbarid" to Tab.PODCASTS.id)
        }
    }

    /**
     * These five fields live only as long as the view: they are set in onCreateView and nulled in
     * onDestroyView, so each use is null-safe.
     */
    private var binding: BooklibraryuiFragmentCompositionBinding? = null
    private var listViewAdapter: CompositionListAdapter? = null
    private var listView: RecyclerView? = null
    private var listViewManager: GridLayoutManager? = null
    private var bookListItemWidthCalculator: BookListItemWidthCalculator? = null
    /**
     * Read from the arguments on every access rather than cached, like the other argument-backed
     * properties below.
     */
    internal val category: String?
        get() = arguments?.getString("category")
    internal val compositionName: String?
        get() = arguments?.getString("compositionname")
    /**
     * Activity-scoped view model; its insets flow supplies the top padding used when the action
     * bar is hidden.
     */
    private val insetsViewModel: BooksViewModel by activityViewModels()
    private val bookListNameForSearch: String?
        get() = arguments?.getString("booklistname")
    private val compositionProvider: ProviderSingleWrapper<CompositionProvider> = Provider.compositionProvider
    private val appconfigStore: ProviderSingleWrapper<ConfigStore<BooksConfig>> = Provider.configStore
    /**
     * Outlives the view, so the last view model it built can be shown right away when the view is
     * recreated, and the span lookup reads items from it.
     */
    private val viewModelProvider = CompositionViewModelProvider()
    /**
     * Holds only the current composition load; cleared before each new load and when the view is
     * destroyed, and disposed for good in onDestroy.
     */
    private val viewModelDisposeBag = CompositeDisposable()
    private val bookLibraryController: ProviderSingleWrapper<BookLibraryController> = Provider.bookLibraryController
    private val viewLifecycleDisposeBag = CompositeDisposable()
    /**
     * Set in onDestroyView after the load subscription is cleared; onCreateView checks it to start
     * a fresh load.
     */
    private var viewModelLoadCleared = false
    private val eventLogger: ProviderSingleOptionalWrapper<BookEventLogger> = Provider.bookEventLogger
    private val alternateColorsInPodcastList: Boolean
        get() = resources.getBoolean(R.bool.booklibraryui_alternate_colors_in_podcast_list)
    /**
     * True only on the featured tab when the resource flag is on; it also hides the action bar and
     * enables header refreshes.
     */
    private val showLogo: Boolean
        get() = isFeaturedFragment() && resources.getBoolean(R.bool.booklibraryui_show_featured_logo)
    private val showPodcastItemsInFeatured: Boolean
        get() = resources.getBoolean(R.bool.booklibraryui_show_podcast_items_in_featured)
    /**
     * Only category, music and podcasts screens can show search, and only when the resource flag
     * allows it.
     */
    private val showSearchButton: Boolean
        get() = (category != null || isMusicFragment() || isPodcastsFragment()) &&
            resources.getBoolean(R.bool.booklibraryui_search_button_in_composition_category)

    private fun isFeaturedFragment() = actionBarId == Tab.FEATURED.id
    private fun isMusicFragment() = actionBarId == Tab.MUSIC.id
    private fun isPodcastsFragment() = actionBarId == Tab.PODCASTS.id

    private val adapterListener = object : CompositionListAdapter.Listener {
        override fun onBookSelected(metadata: Metadata) = openDetailFragment(this@CompositionFragment, metadata)

        // A list of podcast GUIDs wins over a single GUID; publicationGuid is passed as the title.
        // With neither, a warning is logged and nothing opens.
        override fun onPodcastSelected(publicationGuid: String, podcastGuids: List<Guid>?, podcastGuid: Guid?) {
            val fragment = when {
                podcastGuids != null -> PodcastListFragment.createPodcastListFragment(
                    podcastTitle = publicationGuid,
                    podcastGuids
                )
                podcastGuid != null -> PodcastFragment.createPodcastFragment(
                    title = publicationGuid,
                    podcastId = PodcastIdentifier.SeriesGuid(podcastGuid)
                )
                else -> {
                    Log.warn { "No books or podcast id given" }
                    return
                }
            }
            openFragmentInCurrentBookLibraryTab(this@CompositionFragment, fragment)
        }

        // Passes this screen's composition name and category along, so the opened list keeps the
        // same context.
        override fun onBookListSelected(fullId: String?, title: String?) {
            val fragment = BookListFragment.createFragment(
                fullId, title, compositionName, category
            )
            openFragmentInCurrentBookLibraryTab(this@CompositionFragment, fragment)
        }
    }

    /**
     * Inline book items take one column and every other item spans the whole row. With spanCount
     * 3, a header spans 3 and inline books sit three to a row. When no view model exists yet,
     * every position counts as full width.
     */
    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            val isInlineBookItem = viewModelProvider.viewModel?.items
                ?.get(position)?.type == CompositionViewModel.Item.Type.INLINE_BOOK
            return when (isInlineBookItem) {
                true -> 1
                else -> listViewManager?.spanCount ?: 1
            }
        }
    }

    /**
     * When a category is set, search opens only if a book list name was also given; otherwise it
     * returns without falling through to the music or podcasts branches.
     */
    private fun onSearchButtonClicked() {
        category?.let {
            bookListNameForSearch?.let { bookListName ->
                val fragment = SearchFragment.categorySearchFragment(it, bookListName)
                openFragmentInCurrentBookLibraryTab(this, fragment)
                return
            }
            return
        }

        if (isMusicFragment()) {
            val title = resources.getString(R.string.booklibraryui_title_search)
            val fragment: Fragment = SearchFragment.kindSpecificSearchFragment(
                title,
                SearchFragment.SearchMediaKind.MUSIC
            )
            openFragmentInCurrentBookLibraryTab(this, fragment)
        } else if (isPodcastsFragment()) {
            val title = resources.getString(R.string.booklibraryui_title_search)
            val fragment: Fragment = SearchFragment.kindSpecificSearchFragment(
                title,
                SearchFragment.SearchMediaKind.PODCASTS
            )
            openFragmentInCurrentBookLibraryTab(this, fragment)
        }
    }

    /**
     * An explicit argument wins. Otherwise featured uses config index 0 and podcasts index 1.
     * getOrNull gives null for a missing config or a list that is too short, and a null name makes
     * createViewModel do nothing.
     */
    private fun compositionName(): String? {
        val defaultCompositionName = appconfigStore.get()?.config?.appContentCompositions
        return compositionName ?: when {
            isFeaturedFragment() -> {
                defaultCompositionName?.getOrNull(0)
            }
            isPodcastsFragment() -> {
                defaultCompositionName?.getOrNull(1)
            }
            else -> null
        }
    }

    private fun createViewModel(preference: SourcePreference? = null) {
        val compositionName = compositionName() ?: return
        // && binds tighter than ||, so featured expands only with showPodcastItemsInFeatured,
        // while category and podcasts screens always expand.
        val expandItems = category != null || isFeaturedFragment() && showPodcastItemsInFeatured ||
            isPodcastsFragment()
        // Category screens always load from the network. Other screens use the given preference,
        // defaulting to LOCAL, so a library update reloads from local data first.
        val sourcePreference = when {
            category != null -> SourcePreference.NETWORK
            else -> preference ?: SourcePreference.LOCAL
        }
        createViewModel(compositionName, expandItems, sourcePreference, isTopLevelComposition = category == null)
    }

    /**
     * Shows the spinner before loading, and forces the network so the retry does not reuse a local
     * copy that may have failed.
     */
    private fun retryLoadingContent() {
        setViewVisibility(ViewState.LOADING)
        createViewModel(preference = SourcePreference.NETWORK)
    }

    private fun createViewModel(
        compositionName: String,
        expandItems: Boolean = false,
        preference: SourcePreference = SourcePreference.LOCAL,
        isTopLevelComposition: Boolean,
    ) {
        // clear() disposes the previous load but keeps the bag usable, so a slower earlier load
        // cannot overwrite newer content.
        viewModelDisposeBag.clear()

        // Waits for the provider, fetches the composition as a Single, then switches to an
        // Observable so viewModelProvider can emit more than one view model. Each emission goes to
        // setContentVisible.
        viewModelDisposeBag.add(
            compositionProvider.single
                .flatMap { it.composition(compositionName, preference, isTopLevelComposition) }
                .toObservable()
                .flatMap { viewModelProvider.viewModel(it, expandItems, showLogo) }
                .subscribeBy(
                    onError = { exception ->
                        Log.warn(exception)
                        compositionName()?.let {
                            // Dropping the stored ETag keeps the next request from being
                            // conditional on the version that just failed.
                            compositionProvider.get()?.clearEtag(it)
                        }
                        if (listViewAdapter?.viewModel == null) {
                            setViewVisibility(ViewState.ERROR)
                        }
                    },
                    onNext = ::setContentVisible,
                )
        )
    }

    private fun setContentVisible(viewModel: CompositionViewModel) {
        listViewAdapter?.viewModel = viewModel
        setViewVisibility(ViewState.CONTENT)
    }

    /**
     * Does nothing while there is no view. Otherwise it makes exactly one of the list, loading and
     * error views visible.
     */
    private fun setViewVisibility(viewState: ViewState) {
        val binding = this@CompositionFragment.binding ?: return
        when (viewState) {
            ViewState.CONTENT -> {
                binding.booklibraryuiCompositionView.visibility = View.VISIBLE
                binding.booklibraryuiCompositionLoading.root.visibility = View.GONE
                binding.booklibraryuiCompositionLoadingError.root.visibility = View.GONE
            }
            ViewState.LOADING -> {
                binding.booklibraryuiCompositionView.visibility = View.GONE
                binding.booklibraryuiCompositionLoading.root.visibility = View.VISIBLE
                binding.booklibraryuiCompositionLoadingError.root.visibility = View.GONE
            }
            ViewState.ERROR -> {
                binding.booklibraryuiCompositionView.visibility = View.GONE
                binding.booklibraryuiCompositionLoading.root.visibility = View.GONE
                binding.booklibraryuiCompositionLoadingError.root.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Refreshes only the first adapter position, where the featured header with the logo sits.
     */
    internal fun updateHeader() {
        if (showLogo) {
            listViewAdapter?.notifyItemChanged(0)
        }
    }

    override val actionBarId: Int?
        get() = arguments?.getInt("actionbarid")

    /**
     * Prefers the category; the "title" key is not set by any factory in this class.
     */
    override val actionBarTitle: String?
        get() = arguments?.getString("category") ?: arguments?.getString("title")

    override val isActionBarHidden: Boolean
        get() = showLogo

    /**
     * Each library update restarts the load with the default source preference.
     */
    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) = createViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Starts loading before any view exists. If a result arrives first, setContentVisible
        // finds no adapter or binding, and onCreateView later shows the stored view model instead.
        Provider.bookLibrary.get()?.let {
            onBookLibraryUpdated(it)
        }

        category?.let {
            EventLoggingHelper.didOpenCategory(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BooklibraryuiFragmentCompositionBinding.inflate(inflater, container, false)
        this.binding = binding

        val itemWidthCalculator = BookListItemWidthCalculator(
            binding.booklibraryuiCompositionView,
            BookListAdapter.ListType.VERTICAL,
        )

        // The column width comes from the item width, so the column count follows the list's
        // width.
        listViewManager = DynamicColumnsGridLayoutManager(context).apply {
            maxColumnWidth = itemWidthCalculator.getItemWidthWithPadding()
            setSpanSizeLookup(this@CompositionFragment.spanSizeLookup)
        }

        listViewAdapter = CompositionListAdapter(
            inflater,
            adapterListener,
            bookListItemWidthCalculator = itemWidthCalculator,
            viewConfiguration = viewConfiguration(),
            featuredHeaderViewUpdater = bookLibraryController.get()?.featuredHeaderViewUpdater,
        )

        // A load cut off in onDestroyView is restarted here, using the current library if one is
        // available.
        if (viewModelLoadCleared) {
            viewModelLoadCleared = false
            Provider.bookLibrary.get()?.let { onBookLibraryUpdated(it) }
        }

        // Shows the stored view model at once if there is one; otherwise the spinner stays up
        // until the load emits.
        viewModelProvider.viewModel?.let(::setContentVisible) ?: setViewVisibility(ViewState.LOADING)

        bookListItemWidthCalculator = itemWidthCalculator

        binding.booklibraryuiCompositionView.run {
            layoutManager = listViewManager
            adapter = listViewAdapter
            isNestedScrollingEnabled = false
            listView = this
        }

        // Collects within the view lifecycle scope, so header refreshes stop with the view; it
        // waits for the controller before subscribing.
        if (showLogo) {
            viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
                val controller = bookLibraryController.single.valueOrThrow()

                controller.actionBarUpdated.onEach {
                    updateHeader()
                }.launchIn(this)
            }
        }

        binding.booklibraryuiCompositionLoadingError.booklibraryuiLoadingErrorOverlayRetryButton.setOnClickListener { retryLoadingContent() }

        // Only the top padding is replaced with the inset so content clears the status area; the
        // other paddings keep their current values.
        if (isActionBarHidden) {
            insetsViewModel.insets.onEach { insets ->
                binding.booklibraryuiCompositionView.setPadding(
                    /* left = */ binding.booklibraryuiCompositionView.paddingLeft,
                    /* top = */ insets.top,
                    /* right = */ binding.booklibraryuiCompositionView.paddingRight,
                    /* bottom = */ binding.booklibraryuiCompositionView.paddingBottom,
                )
            }.launchIn(viewLifecycleOwner.lifecycleScope)
        }

        return binding.root
    }

    /**
     * dispose() makes both bags unusable, which fits only here, where the fragment itself ends.
     */
    override fun onDestroy() {
        viewModelDisposeBag.dispose()
        viewLifecycleDisposeBag.dispose()
        super.onDestroy()
    }

    /**
     * The view references are released before the load is cleared. The flag records that the load
     * was cut off so the next view can restart it.
     */
    override fun onDestroyView() {
        bookListItemWidthCalculator?.onDestroy()
        bookListItemWidthCalculator = null

        listView = null
        listViewAdapter = null
        listViewManager = null
        binding = null

        viewModelDisposeBag.clear()
        viewModelLoadCleared = true
        viewLifecycleDisposeBag.clear()

        super.onDestroyView()
    }

    /**
     * Logs each time the screen becomes visible. The subscription sits in the view bag, so it is
     * dropped when the view is destroyed.
     */
    override fun onFragmentVisibilityChanged(nowVisible: Boolean) {
        if (nowVisible) {
            eventLogger.single
                .subscribeBy { provider ->
                    provider.value?.logLibraryEvent("Did open composition view")
                }
                .disposeIn(viewLifecycleDisposeBag)
        }
    }

    override fun onResume() {
        super.onResume()
        // Records which composition was on screen for error reports; this may be null when no name
        // could be resolved.
        RichieErrorReporting.addBreadcrumb("Composition name: ${compositionName()}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A palette change rebinds every item, since colors are applied while items are bound.
        ColorProvider.colorsUpdated
            .subscribeBy { listViewAdapter?.notifyDataSetChanged() }
            .disposeIn(viewLifecycleDisposeBag)

        if (showSearchButton) {
            // The safe casts leave the button untouched if the view is missing or is not an
            // ImageButton.
            view.findViewById<View>(R.id.booklibraryui_action_bar_right_button).let {
                (it as? ImageButton)?.setImageResource(R.drawable.booklibraryui_search_button)
                (it as? ImageButton)?.visibility = View.VISIBLE
                (it as? ImageButton)?.contentDescription = getString(R.string.booklibraryui_title_search)
                (it as? ImageButton)?.setOnClickListener { onSearchButtonClicked() }
            }
        }

    }

    /**
     * Returns a styled configuration only for podcasts with alternating colors enabled; both rows
     * use the same text color and differ only in background. Otherwise null is passed to the
     * adapter.
     */
    private fun viewConfiguration(): CompositionListAdapter.CompositionViewConfiguration? {
        return if (isPodcastsFragment() && alternateColorsInPodcastList) {
            CompositionListAdapter.CompositionViewConfiguration(
                mainTextColor = ColorProvider.podcastListTextColor,
                mainBackgroundColor = ColorProvider.podcastListMainBackgroundColor,
                alternateTextColor = ColorProvider.podcastListTextColor,
                alternateBackgroundColor = ColorProvider.podcastListAlternateBackgroundColor,
                shouldShowItemTitleAndBookListTitle = false,
            )
        } else {
            null
        }
    }
}
