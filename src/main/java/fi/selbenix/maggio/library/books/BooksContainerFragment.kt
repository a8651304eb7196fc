/*
 * Hosts the book library UI inside a tab. The tab identifiers and an optional top-bar position
 * travel as fragment arguments, which are set by create. onCreateView inflates the layout and
 * installs the library view into it. onViewCreated then waits for the shared controller from
 * Provider and shows the library, with the first recognised tab as the current one. Visibility
 * changes are stored and forwarded to the controller, and the stored value is applied again once
 * the library is shown; onDestroyView tells the controller the view is gone and drops both
 * bindings.
 */
package fi.selbenix.maggio.library.books

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.Tab
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMainLayoutBinding
import fi.selbenix.booklibraryui.BookLibraryViewsKt.installBookLibraryView
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper
import fi.selbenix.common.rx.optionalSubscribeBy
import fi.selbenix.common.ui.tabbar.TabVisibility
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.standalone.databinding.MFragmentBooksBinding
import fi.selbenix.maggio.library.ui.TabConfigEquality
import fi.selbenix.rxjava.disposables.CompositeDisposable

internal class BooksContainerFragment : Fragment(), TabVisibility, TabConfigEquality {
    private var isFragmentVisible: Boolean = false

    /**
     * This getter is re-evaluated on every read, so it follows BooksGateway's current answer; when
     * that answer is no, the visibility and destroy callbacks skip the controller entirely.
     */
    private val bookLibraryController: ProviderSingleOptionalWrapper<BookLibraryController>?
        get() = if (BooksGateway.hasBookLibraryController()) {
            Provider.bookLibraryController
        } else {
            null
        }

    private var binding: MFragmentBooksBinding? = null
    private var bookLibraryBinding: BooklibraryuiMainLayoutBinding? = null

    // Empty when the argument is missing; unknown identifiers are skipped
    private val tabs: List<Tab> by lazy {
        val tabConfig = arguments?.getStringArrayList(KEY_TABS)
            ?: return@lazy emptyList()

        buildList {
            for (stringIdentifier in tabConfig) {
                val tab = BooksConfigKt.tabFromIdentifier(stringIdentifier)
                if (tab != null) {
                    this += tab
                }
            }
        }
    }

    /**
     * These are the raw, unparsed identifiers, so matches compares the exact strings and their
     * order. For example, ["a","b"] does not match ["b","a"], and unrecognised identifiers still
     * take part in the comparison.
     */
    private val tabStrings: List<String> by lazy {
        arguments?.getStringArrayList(KEY_TABS) ?: emptyList()
    }

    override fun matches(configuration: TabConfiguration): Boolean {
        return this.tabStrings == configuration.booksTabConfig?.tabs
    }

    private val topBarPosition: Int by lazy {
        // This is -1 when create got no position, because create only puts this key when
        // topBarPosition is non-null.
        arguments?.getInt(KEY_TOP_BAR_POSITION, -1) ?: -1
    }

    override val position: Int
        get() = topBarPosition

    /**
     * It is cleared with each destroyed view and disposed once with the fragment in onDestroy.
     */
    private val disposeBag = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = MFragmentBooksBinding.inflate(inflater, container, false)
        // The library layout is attached under this root, and its binding is kept so onViewCreated
        // can hand it to the controller.
        bookLibraryBinding = installBookLibraryView(inflater, binding!!.root)

        return binding!!.root
    }

    override fun onDestroy() {
        disposeBag.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // When the context is null or not an Activity, the controller is not told that the view
        // was destroyed.
        val activity = context as? Activity
        if (activity != null) {
            bookLibraryController?.single?.optionalSubscribeBy { controller ->
                controller.onDestroyView(activity)
            }
        }
        // Both bindings are nulled so the fragment keeps no references to views that have been
        // destroyed.
        bookLibraryBinding = null
        binding = null
        disposeBag.clear()
        super.onDestroyView()
    }

    override fun onTabVisibilityChanged(isFragmentVisible: Boolean) {
        // The value is stored so onViewCreated can apply the latest one after the library is
        // shown, even if this call came before the controller was ready.
        this.isFragmentVisible = isFragmentVisible
        bookLibraryController?.single?.optionalSubscribeBy { controller ->
            controller.setLibraryVisible(isFragmentVisible)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = context as? Activity
        // A local copy keeps the null check valid inside the coroutine, even if onDestroyView
        // later clears the field.
        val bookLibraryBinding = bookLibraryBinding
        if (activity != null && bookLibraryBinding != null) {
            viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
                // The app sets the controller up after its launch: this waits for it.
                val libraryController = Provider.bookLibraryController.value() ?: return@launchWithOuterScope
                // If no identifier maps to a known tab, the library is never shown in this
                // fragment.
                val currentTab = tabs.firstOrNull() ?: return@launchWithOuterScope

                // Wait for the controller, then show the library with this fragment's tabs
                libraryController.showLibraryInView(
                    activity = activity,
                    binding = bookLibraryBinding,
                    fragmentManager = childFragmentManager,
                    tabs = tabs,
                    currentTab = currentTab
                )
                // This applies whatever visibility was recorded while the coroutine waited for the
                // controller.
                libraryController.setLibraryVisible(isFragmentVisible)
            }
        }
    }

    companion object {
        private const val KEY_TABS = "tabs"
        private const val KEY_TOP_BAR_POSITION = "position"

        /**
         * Creates a new instance of [BooksContainerFragment].
         *
         * @param tabs A list of tab identifiers to be shown. Order is preserved.
         * @param topBarPosition The position of the fragment in the top bar.
         * @return A new instance of [BooksContainerFragment].
         */
        fun create(tabs: List<String>, topBarPosition: Int? = null): BooksContainerFragment {
            val frag = BooksContainerFragment()

            val args = Bundle()
            // The list is copied into an ArrayList because putStringArrayList only accepts that
            // type.
            args.putStringArrayList(KEY_TABS, ArrayList(tabs))

            if (topBarPosition != null) {
                args.putInt(KEY_TOP_BAR_POSITION, topBarPosition)
            }

            frag.arguments = args
            return frag
        }
    }
}
