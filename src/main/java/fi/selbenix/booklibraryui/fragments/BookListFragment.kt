/*
 * Shows one book list taken from a named composition. createFragment stores the list identifier,
 * title, parent title and composition name as arguments. onCreate reads them, builds the helper,
 * applies any library that is already loaded, and logs an open event. Each library update loads
 * the composition from the local source, picks out this list's books, filters them and passes them
 * to the helper. The helper also builds the view, reapplies the filter on start and is torn down
 * with the view.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.feed.SourcePreference
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fi.selbenix.booklibraryui.BookListFragmentHelper
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentBookListBinding
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.rx.optionalSubscribeBy
import fi.selbenix.common.rx.subscribeBy

class BookListFragment : ActionBarUpdatingFragment() {
    private val eventLogger = Provider.eventLogger
    private val compositionProvider = Provider.compositionProvider
    private var listIdentifier: String? = null
    private var title: String? = null
    private var parentTitle: String? = null
    private var helper: BookListFragmentHelper? = null
    override fun onBookLibraryUpdated(library: BookLibrary) {
        // With no composition name, updates are ignored. createFragment defaults the name to null,
        // so such fragments never get books this way.
        val compositionName = compositionName ?: return
        compositionProvider.single
            .flatMap { provider ->
                provider.composition(
                    identifier = compositionName,
                    preference = SourcePreference.LOCAL
                )
            }
            .subscribeBy { model ->
                val categoryBooks = model.bookListBooks(listIdentifier) ?: emptyList()
                // The helper is null until onCreate sets it, so an update that arrives before then
                // is dropped.
                helper?.onBookListShouldUpdate(BookListFragmentHelper.bookListFilteredBooks(categoryBooks))
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning here leaves the arguments unread and the helper null, so every later helper
        // call does nothing.
        val context = context ?: return
        listIdentifier = arguments?.getString("listidentifier")
        title = arguments?.getString("title")
        parentTitle = arguments?.getString("parenttitle")
        helper = BookListFragmentHelper(context, this)

        // A library that is already loaded is applied now. Later updates arrive through the
        // collection started in the base class.
        val library = Provider.bookLibrary.get()
        if (library != null) {
            onBookLibraryUpdated(library)
        }
        eventLogger.single.optionalSubscribeBy(onSuccess = { eventLogger ->
            eventLogger.onEvent(
                Event.create("Did open book category").apply {
                    setAttribute("BookCategory", title)
                    // Null titles are dropped, so a null parent with title "Fiction" gives the
                    // path ["Fiction"].
                    setAttribute(
                        "BookCategoryPath",
                        listOf(parentTitle, title).filterNotNull()
                    )
                }
            )
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = BooklibraryuiFragmentBookListBinding.inflate(inflater, container, false)
        val fragmentLibraryBookType = binding.fragmentLibraryBookType
        // This relies on onCreate having created the helper; otherwise the inflated view is
        // returned without any setup.
        helper?.setupView(
            binding.booklibraryBookListView.root,
            fragmentLibraryBookType.root,
            BookListFragmentHelper.bookListFilters
        )
        return binding.root
    }

    override fun onDestroyView() {
        helper?.onDestroy()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The filter is reapplied every time the fragment starts, not only the first time.
        helper?.setFilter()
    }

    override val actionBarTitle: String?
        get() = title

    override val actionBarId: Int? = null

    private val compositionName: String?
        get() = arguments?.getString(COMPOSITION_NAME)

    companion object {
        private const val COMPOSITION_NAME = "compositionname"
        fun createFragment(
            listIdentifier: String?,
            title: String?,
            compositionName: String? = null,
            parentTitle: String?
        ) = BookListFragment().apply {
            arguments = Bundle().apply {
                putString("listidentifier", listIdentifier)
                // A null title falls back to the list identifier. For example, identifier "novels"
                // with no title shows "novels" in the action bar.
                putString("title", title ?: listIdentifier)
                putString(COMPOSITION_NAME, compositionName)
                putString("parenttitle", parentTitle)
            }
        }
    }
}
