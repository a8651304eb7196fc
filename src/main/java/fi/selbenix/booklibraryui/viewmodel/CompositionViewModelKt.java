/*
 * Turns one composition member from a feed into a view-model item for display. It resolves the
 * member's book through the composition model and converts its optional hex colour strings into
 * ARGB integers. A member yields no item when no book resolves and it carries no list, podcast id,
 * link or stream. A separate helper reads a boolean resource flag for dark mode in compositions.
 */
package fi.selbenix.booklibraryui.viewmodel;

import android.content.Context;

import fi.selbenix.booklibraryui.R;
import fi.selbenix.booklibraryui.extensions.StringExtensionsKt;
import fi.selbenix.booklibraryui.feed.CompositionMember;
import fi.selbenix.booklibraryui.feed.CompositionModel;
import fi.selbenix.booklibraryui.metadata.Metadata;
import fi.selbenix.common.Guid;
import fi.selbenix.common.extensions.StringKt;

import java.net.URL;
import java.util.List;

public final class CompositionViewModelKt {
    /**
     * Reads the flag from the context's resources, so its value follows the resource configuration
     * of that context.
     */
    static final boolean allowDarkMode(Context context) {
        return context.getResources().getBoolean(R.bool.booklibraryui_temp_allow_dark_mode_in_compositions);
    }

    /**
     * Returns null when nothing displayable is present; the passed list is stored on the item as
     * it is, and isPodcastItemEnabled is boxed into it.
     */
    static final CompositionViewModel.Item itemFromMember(CompositionModel compositionModel, CompositionMember compositionMember, List<? extends Metadata> list, boolean isPodcastItemEnabled) {
        String description;
        // The book id takes priority; the playlist id is only a fallback, and it is resolved
        // through the same book lookup.
        Guid bookId = compositionMember.getBookId();
        if (bookId == null) {
            bookId = compositionMember.getPlaylistId();
        }
        // A member without a book or playlist id (a book list, podcast, link or stream) has no book.
        Metadata book = bookId != null ? compositionModel.book(bookId) : null;
        Guid podcastId = compositionMember.getPodcastId();
        String linkUrl = compositionMember.getLinkUrl();
        // Unlike the link URL, the stream URL passes through ifNotNullOrBlank before the check
        // below, so only that result decides whether the member counts as a stream.
        String streamUrl = StringKt.ifNotNullOrBlank(compositionMember.getStreamUrl());
        // Example: a member with only a podcast id passes, while a member whose id resolves to no
        // book and that has no list, podcast, link or stream gets null.
        if (book == null && list == null && podcastId == null && linkUrl == null && streamUrl == null) {
            return null;
        }
        CompositionMember.Style style = compositionMember.getStyle();
        // Horizontal members use their title as the list name; every other style uses the member's
        // own book list name.
        String bookListName = style == CompositionMember.Style.HORIZONTAL ? compositionMember.getTitle() : compositionMember.getBookListName();
        // Without a book the member description is used as is; with a book, the member description
        // wins only when ifNotNullOrBlank keeps it, and otherwise the book's description is used.
        if (book == null) {
            description = compositionMember.getDescription();
        } else {
            String memberDescription = StringKt.ifNotNullOrBlank(compositionMember.getDescription());
            description = memberDescription == null ? book.getDescription() : memberDescription;
        }
        String title = compositionMember.getTitle();
        URL imageUrl = compositionMember.getImageUrl();
        String colorHex = StringKt.ifNotNullOrBlank(compositionMember.getColor());
        // Each colour string passes through ifNotNullOrBlank, and only a non-null result is parsed
        // with getHexToArgbInt; otherwise the colour stays null rather than getting a default.
        Integer color = colorHex != null ? Integer.valueOf(StringExtensionsKt.getHexToArgbInt(colorHex)) : null;
        String textColorHex = StringKt.ifNotNullOrBlank(compositionMember.getTextColor());
        Integer textColor = textColorHex != null ? Integer.valueOf(StringExtensionsKt.getHexToArgbInt(textColorHex)) : null;
        String darkModeColorHex = StringKt.ifNotNullOrBlank(compositionMember.getDarkModeColor());
        Integer darkModeColor = darkModeColorHex != null ? Integer.valueOf(StringExtensionsKt.getHexToArgbInt(darkModeColorHex)) : null;
        String darkModeTextColorHex = StringKt.ifNotNullOrBlank(compositionMember.getDarkModeTextColor());
        // The now-playing URL is kept only when a stream URL exists, and the two other null
        // arguments stay unset here.
        return new CompositionViewModel.Item(title, bookListName, description, imageUrl, color, textColor, darkModeColor, darkModeTextColorHex != null ? Integer.valueOf(StringExtensionsKt.getHexToArgbInt(darkModeTextColorHex)) : null, list, book, compositionMember.getStyle(), compositionMember.getLinkIcon(), null, Boolean.valueOf(isPodcastItemEnabled), null, podcastId, linkUrl, compositionMember.getLinkText(), streamUrl, streamUrl != null ? StringKt.ifNotNullOrBlank(compositionMember.getNowPlayingUrl()) : null);
    }
}
