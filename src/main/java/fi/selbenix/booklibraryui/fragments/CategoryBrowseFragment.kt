/*
 * Shows the category list of one category group and opens either a category's composition view or
 * a search view in the current book library tab. Category data comes from the shared book library
 * categories provider, once in onCreate and then on every emission while a view exists. Each
 * update goes through updateCategories, which picks the selected group, shows or hides the group
 * segmented control and refreshes the adapter. A fixed group can be passed through create; without
 * one, the user switches groups with the segmented control. onDestroyView nulls the view
 * references and clears view subscriptions, while onDestroy disposes the bag for good.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.BookLibraryCategories
import fi.selbenix.booklibraryui.BooksInCategories
import fi.selbenix.booklibraryui.CategoryListIconProvider
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.adapters.AllBooksCategoryListAdapter
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.controllers.SegmentedControlController
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentAllBooksBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiSegmentedControlRadioButtonBinding
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.openFragmentInCurrentBookLibraryTab
import fi.selbenix.common.Log
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.rxjava.disposables.CompositeDisposable

class CategoryBrowseFragment : ActionBarUpdatingFragment() {
    /**
     * Read once from the arguments; null when create got no group, which makes the group
     * user-selectable instead of fixed.
     */
    private val categoryGroup: String? by lazy { arguments?.getString(KEY_CATEGORY_GROUP) }

    private val bookLibraryCategories: ProviderSingleWrapper<BookLibraryCategories> = Provider.bookLibraryCategories

    private val disposeBag = CompositeDisposable()

    private val categoryListIconProvider: CategoryListIconProvider?
        get() = Provider.categoryListIconProvider.get()

    private val hideMusic: Boolean
        get() = resources.getBoolean(R.bool.booklibraryui_only_books_and_audiobooks_in_all_books)

    private val showSearchButton: Boolean
        get() = resources.getBoolean(R.bool.booklibraryui_all_books_list_is_search)

    private var categories: BooksInCategories? = null

    private var listViewAdapter: AllBooksCategoryListAdapter? = null
    private var listViewManager: RecyclerView.LayoutManager? = null
    private var listView: RecyclerView? = null

    private var binding: BooklibraryuiFragmentAllBooksBinding? = null
    private var segmentedControlController: SegmentedControlController? = null

    /**
     * Keeps the missing-group report to one per fragment instance, although updateCategories runs
     * on every emission.
     */
    private var didReportMissingCategoryGroup: Boolean = false
    /**
     * Blank until the first category update, then kept across later updates while it is still one
     * of the groups.
     */
    private var selectedGroup: String = ""

    companion object {
        private const val KEY_CATEGORY_GROUP = "category_group"

        /**
         * The key is put only for a non-null group, so a fragment created without one reads
         * categoryGroup back as null.
         */
        fun create(categoryGroup: String? = null): CategoryBrowseFragment {
            return CategoryBrowseFragment().also {
                it.arguments = Bundle().apply {
                    if (categoryGroup != null) {
                        putString(KEY_CATEGORY_GROUP, categoryGroup)
                    }
                }
            }
        }
    }

    override val actionBarId = R.id.booklibraryui_navigation_all_books

    override val actionBarTitle: String? = null

    override fun onBookLibraryUpdated(library: BookLibrary) {
        /* no-op, methods required by inheritance structure */
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Loads categories as soon as the single resolves, possibly before any view exists; a
        // missing value becomes BooksInCategories.empty() so the group selection still runs, and
        // with binding still null only the stored state changes.
        bookLibraryCategories.single.subscribeBy { libraryCategories -> updateCategories(libraryCategories.booksInCategories.value ?: BooksInCategories.empty()) }
    }

    override fun onCreateView(layoutInflator: LayoutInflater, viewContainer: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = BooklibraryuiFragmentAllBooksBinding.inflate(layoutInflator, viewContainer, false).also { this.binding = it }

        listViewManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        listViewAdapter = AllBooksCategoryListAdapter(LayoutInflater.from(context), categoryListIconProvider) { onCategorySelected(it as String) }

        // Seeds the fresh adapter from categories received earlier, such as when the view is
        // rebuilt after returning from the back stack, so the list is filled before the next
        // emission.
        listViewAdapter?.setCategories(categories?.categories(selectedGroup))

        listView = binding.categoryListView.apply {
            setHasFixedSize(true)
            layoutManager = listViewManager
            adapter = listViewAdapter
        }

        // Follows every later booksInCategories emission; the bag ties this subscription to the
        // view's lifetime.
        bookLibraryCategories.single.toObservable().flatMap { it.booksInCategories }.subscribeBy { updateCategories(it) }.disposeIn(disposeBag)

        return binding.root
    }

    override fun onDestroy() {
        // dispose leaves the bag unusable, so it happens only here, while onDestroyView uses
        // clear.
        disposeBag.dispose()

        super.onDestroy()
    }

    override fun onDestroyView() {
        listView = null

        listViewAdapter = null

        listViewManager = null
        binding = null
        segmentedControlController = null

        // clear cancels the subscriptions made in onCreateView and onViewCreated but keeps the bag
        // usable for a recreated view.
        disposeBag.clear()

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A resource flag decides whether the action bar's right button becomes a search button;
        // if the view is missing or not an ImageButton, the safe calls skip every step.
        if (showSearchButton) {
            val searchButton = view.findViewById<View>(R.id.booklibraryui_action_bar_right_button) as? ImageButton
            searchButton?.setImageResource(R.drawable.booklibraryui_search_button)
            searchButton?.isVisible = true
            searchButton?.contentDescription = getString(R.string.booklibraryui_title_search)
            searchButton?.setOnClickListener { onSearchButtonClicked() }
        }

        // Rebinds every visible row when ColorProvider signals new colors.
        ColorProvider.colorsUpdated.subscribeBy { listViewAdapter?.notifyDataSetChanged() }.disposeIn(disposeBag)
    }

    private fun onSearchButtonClicked() {
        val searchFragmentTitle = getString(R.string.booklibraryui_title_search)
        openFragmentInCurrentBookLibraryTab(this, searchFragment(searchFragmentTitle))
    }

    private fun onCategorySelected(categoryName: String) {
        Log.debug { categoryName }

        // A tap is ignored when no data has arrived yet or the name is not in the selected group.
        val category = categories?.category(selectedGroup, categoryName) ?: return
        openFragmentInCurrentBookLibraryTab(
            this, CompositionFragment.createCategoryFragment(
                categoryName,
                category.compositionName,
                category.bookListName
            )
        )
    }

    private fun reportIfCategoryGroupMissing(requestedGroup: String, categories: BooksInCategories) {
        if (!didReportMissingCategoryGroup) {
            // An empty group list, such as the empty fallback from onCreate, is never reported;
            // only a non-empty list lacking the requested group is.
            if (categories.groups.isNotEmpty() && requestedGroup !in categories.groups) {
                didReportMissingCategoryGroup = true
                RichieErrorReporting.sendErrorReport(
                    "Configured category group not found in book library categories",
                    "Info",
                    mapOf(
                        "Requested group" to requestedGroup,
                        "Available groups" to categories.groups.joinToString()
                    )
                )
            }
        }
    }

    /**
     * With the music-hiding flag set, search covers only BOOKS; otherwise ALL kinds.
     */
    private fun searchFragment(title: String) =
        if (hideMusic) {
            SearchFragment.kindSpecificSearchFragment(
                title,
                SearchFragment.SearchMediaKind.BOOKS
            )
        } else {
            SearchFragment.kindSpecificSearchFragment(
                title,
                SearchFragment.SearchMediaKind.ALL
            )
        }

    private fun updateCategories(updatedCategories: BooksInCategories) {
        categories = updatedCategories
        val requestedGroup = categoryGroup
        // An argument group always wins, even when absent (it is then reported). Without one, a
        // previous choice such as "Kids" is kept if it is still a group and there are several
        // groups. With groups ["Adults"] the result is "Adults", and with no groups it is blank.
        selectedGroup = if (requestedGroup != null) {
            reportIfCategoryGroupMissing(requestedGroup, updatedCategories)
            requestedGroup
        } else if (selectedGroup.isNotBlank() &&
            updatedCategories.groups.size != 1 &&
            selectedGroup in updatedCategories.groups
        ) {
            selectedGroup
        } else {
            updatedCategories.groups.firstOrNull() ?: ""
        }

        // The control appears only when the user can choose, meaning more than one group and no
        // fixed group from the arguments.
        if (updatedCategories.groups.size > 1 && requestedGroup == null) {
            binding?.booklibrarySegmentedControl?.root?.visibility = View.VISIBLE
            updateSegmentedControl(binding?.booklibrarySegmentedControl?.root, updatedCategories)
        } else {
            binding?.booklibrarySegmentedControl?.root?.visibility = View.GONE
        }

        // reset = false keeps the scroll position across data updates; only a group switch by the
        // user scrolls back to the top.
        updateCategoryList(reset = false)
    }

    private fun updateCategoryList(reset: Boolean) {
        val updatedCategories = categories ?: return
        listViewAdapter?.setCategories(updatedCategories.categories(selectedGroup))

        if (reset) {
            listViewManager?.scrollToPosition(0)
        }
    }

    private fun updateSegmentedControl(segmentedControl: RadioGroup?, updatedCategories: BooksInCategories) {
        segmentedControl ?: return
        // Rebuilt from scratch on each update so the buttons match the current groups exactly.
        segmentedControl.removeAllViews()
        var defaultButton: RadioButton? = null
        val buttons = updatedCategories.groups.map { group ->
            val button = BooklibraryuiSegmentedControlRadioButtonBinding.inflate(layoutInflater,
                segmentedControl, false).root.apply {
                text = group
            }
            if (selectedGroup == group) {
                defaultButton = button
            }
            segmentedControl.addView(button)
            button
        }

        // buttons is non-empty here because this runs only with more than one group; the first
        // button is the default when selectedGroup is not among them. A tap stores the button's
        // text as the group and reloads the list scrolled to the top.
        segmentedControlController = SegmentedControlController(buttons, defaultButton ?: buttons.first()) { selectedGroup = it.text.toString(); updateCategoryList(reset = true) }
    }
}
