package fi.selbenix.booklibraryui

import androidx.fragment.app.Fragment

/**
 * Pushes fragment on the current tab of the book library's view, or hands it to the host's
 * fragment opener when the library is shown outside its own tabs. Does nothing before the
 * library's controller exists.
 */
fun Fragment.openFragmentInCurrentBookLibraryTab(fragment: Fragment) {
    Provider.bookLibraryController.get()?.openFragmentInCurrentTab(fragment)
}

/** The same, called with the fragment that opens it as the first argument. */
@JvmName("openFragmentInCurrentBookLibraryTabFrom")
fun openFragmentInCurrentBookLibraryTab(from: Fragment, fragment: Fragment) =
    from.openFragmentInCurrentBookLibraryTab(fragment)
