package fi.selbenix.maggio.library.ui.editions.bookmarks;

import unnamed.heb;

/**
 * Implemented by sources of bookmark taps; callers read the taps from the returned heb.
 */
public interface BookmarkTapSource {
    heb getBookmarkTappedFlow();
}
