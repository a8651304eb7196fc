package fi.selbenix.maggio.library.ui.editions.bookmarks;

import kotlinx.coroutines.flow.SharedFlow;

/**
 * Implemented by sources of bookmark taps; callers read the taps from the returned flow.
 */
public interface BookmarkTapSource {
    SharedFlow getBookmarkTappedFlow();
}
