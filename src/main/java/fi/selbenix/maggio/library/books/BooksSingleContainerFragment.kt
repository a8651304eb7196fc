/*
 * Presents one BooksTab as a library view inside a child container. create() puts the tab and a
 * top-bar position into the arguments, and the lazy fields read them back. onViewCreated maps the
 * tab to a BooksView, waits in the view's coroutine scope for the shared controller and its
 * content, then adds the controller's fragment once the view is started. The top-bar state target
 * is kept here and handed on by asking the child fragment to refresh its action bar.
 */
package fi.selbenix.maggio.library.books

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.MutableState
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted

import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.BooksView
import fi.selbenix.booklibraryui.feed.PodcastIdentifier
import fi.selbenix.booklibraryui.fragments.ActionBarUpdatingFragment
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.coroutines.runWithRetry
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MFragmentBooksSingleBinding
import fi.selbenix.maggio.library.ui.SwiperPageTopBarTarget
import fi.selbenix.maggio.library.ui.TabConfigEquality

import java.util.concurrent.CancellationException

/**
 *  A simple holder for a book library view presenting a single [BooksTab].
 */
class BooksSingleContainerFragment
  : Fragment(),
    TabConfigEquality,
    SwiperPageTopBarTarget {

  // Falls back to -1 when there are no arguments or the key is absent.
  private val topBarPosition: Int by lazy { arguments?.getInt(KEY_TOP_BAR_POSITION, -1) ?: -1 }
  override val position: Int get() = topBarPosition

  /**
   *  Takes a [BooksTab] that will be presented as a book library view.
   */
  private val booksTab: BooksTab? by lazy {
    arguments?.let {
      // API 33 and later use the typed lookup; older levels cast with as?, so a value of another
      // type gives null instead of throwing.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        it.getSerializable(KEY_TAB, BooksTab::class.java)
      } else {
        it.getSerializable(KEY_TAB) as? BooksTab
      }
    }
  }

  // Uses BooksTab equality, so a fragment with no tab matches only a configuration whose booksTab
  // is also null.
  override fun matches(configuration: TabConfiguration): Boolean {
    return this.booksTab == configuration.booksTab
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return MFragmentBooksSingleBinding.inflate(inflater, container, false).root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // A missing tab or a tab that cannot be mapped leaves the container empty; only an error is
    // logged.
    val booksView = booksTab?.toBooksView()
    if (booksView == null) {
      Log.error { "Could not resolve a Books view for tab $booksTab" }
      return
    }
    viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
      // A child already in the container was added earlier, so adding another would stack a second
      // instance.
      if (childFragmentManager.findFragmentById(R.id.books_single_content) != null) {
        return@launchWithOuterScope
      }
      // The app sets the controller up over the network after its launch, so this waits for it;
      // without a controller nothing is shown.
      val controller = Provider.bookLibraryController.value() ?: return@launchWithOuterScope

      // The null from awaitContentReady becomes an exception so that runWithRetry tries again.
      try {
        runWithRetry {
          controller.awaitContentReady() ?: error("Books content not ready in time")
        }
      } catch (cancellation: CancellationException) {
        throw cancellation
      } catch (error: Throwable) {
        Log.error { "Books content did not get ready, presenting the view anyway" }
      }

      // Waits until the view lifecycle is at least STARTED before committing the transaction.
      viewLifecycleOwner.withStarted {
        @Suppress("MisusedCollapseHierarchy")
        childFragmentManager.commit {
          replace(R.id.books_single_content, controller.booksView(booksView))
        }
      }
    }
  }

  private var topBarTarget: MutableState<*>? = null

  override fun getTopBarStateTarget(): MutableState<*>? = topBarTarget

  override fun setTopBarStateTarget(mutableState: MutableState<*>?) {
    topBarTarget = mutableState
    // childFragmentManager throws when the fragment is not attached, so the refresh happens only
    // while it is added.
    if (isAdded) {
      (childFragmentManager.findFragmentById(R.id.books_single_content) as? ActionBarUpdatingFragment)?.refreshActionBar()
    }
  }

  // Gives the shared provider only when BooksGateway reports a controller; otherwise it gives
  // null.
  internal fun getBookLibraryController(): ProviderSingleOptionalWrapper<BookLibraryController>? {
    return if (BooksGateway.hasBookLibraryController()) {
      Provider.bookLibraryController
    } else {
      null
    }
  }

  private fun BooksTab.toBooksView(): BooksView? {
    return when (type) {
      // Composition needs contentName; without it the tab maps to null and an error is logged.
      BooksTab.Type.Composition -> {
        contentName
          ?.let { BooksView.Composition(it) }
          ?: run {
            Log.error { "Composition name missing from tab" }
            null
          }
      }
      BooksTab.Type.UserLibrary -> {
        BooksView.UserLibrary
      }
      BooksTab.Type.Browse -> {
        // Unlike Composition, Browse accepts a null contentName.
        BooksView.Browse(categoryGroup = contentName)
      }
      BooksTab.Type.PodcastSeries -> {
        // Local copies let the null checks below smart-cast these properties.
        val contentId = contentId
        val contentUrl = contentUrl
        // contentId wins over contentUrl when both are set; with neither, null is returned and
        // nothing is logged.
        when {
          contentId != null -> BooksView.PodcastSeries(id = PodcastIdentifier.SeriesGuid(contentId))
          contentUrl != null -> BooksView.PodcastSeries(id = PodcastIdentifier.FeedUrl(contentUrl))
          else -> {
            null
          }
        }
      }
    }
  }

  companion object {
    private const val KEY_TAB = "books_tab"
    private const val KEY_TOP_BAR_POSITION = "position"

    internal fun create(
      booksTab: BooksTab,
      position: Int,
    ): BooksSingleContainerFragment {
      // The values go in the arguments bundle so the lazy fields can read them again after the
      // system recreates the fragment with its no-argument constructor.
      return BooksSingleContainerFragment().apply {
        arguments = Bundle().apply {
          putSerializable(KEY_TAB, booksTab)
          putInt(KEY_TOP_BAR_POSITION, position)
        }
      }
    }
  }
}
