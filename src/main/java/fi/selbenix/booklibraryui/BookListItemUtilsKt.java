/*
 * Sets the visibility of the four read and listen buttons in a book list item according to the
 * kind of item shown. setBookListItemButtonStates dispatches on the metadata type. Shared books
 * and podcast episodes go through availability and on-disk checks that use the library entry map
 * keyed by Guid. Playlists can show only the listen button, and any other metadata type leaves the
 * buttons untouched. Buttons are looked up by id on each call, so the item view must contain all
 * four ids.
 */
package fi.selbenix.booklibraryui;

import android.view.View;

import fi.selbenix.booklibraryui.feed.PodcastEpisode;
import fi.selbenix.booklibraryui.fragments.details.BookAvailabilityKt;
import fi.selbenix.booklibraryui.library.BookLibraryEntry;
import fi.selbenix.booklibraryui.library.BookLibraryEntryUiExtensionsKt;
import fi.selbenix.booklibraryui.library.CombinedMetadataBookLibraryEntryHelpersKt;
import fi.selbenix.booklibraryui.metadata.Metadata;
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata;
import fi.selbenix.booklibraryui.playlists.PlaylistResponse;
import fi.selbenix.common.Guid;

import java.util.Map;

public final class BookListItemUtilsKt {
    /**
     * For both reading and listening, at most one of the two buttons is shown: the on-disk one or
     * the regular one. Both are hidden when that book type is unavailable or showBookIcons is false.
     */
    private static final void setBookLibraryEntryItemButtonStates(Metadata metadata, Map<Guid, BookLibraryEntry> map, View view, boolean showBookIcons) {
        View readDiskButton = view.findViewById(R.id.bookListReadDiskButton);
        View readButton = view.findViewById(R.id.bookListReadButton);
        // The entry lookup and on-disk test happen only when text is available and icons are
        // shown; otherwise both read buttons are hidden without touching the map.
        if (BookAvailabilityKt.isBookTypeAvailable(BookType.Text.Companion, metadata) && showBookIcons) {
            BookLibraryEntry textLibraryEntry = CombinedMetadataBookLibraryEntryHelpersKt.textLibraryEntry(metadata, map);
            // Example: text available, showBookIcons true, entry on disk gives the disk button
            // visible and the plain read button gone.
            if (BookLibraryEntryUiExtensionsKt.isTextOnDisk(textLibraryEntry, metadata)) {
                readDiskButton.setVisibility(View.VISIBLE);
                readButton.setVisibility(View.GONE);
            } else {
                readDiskButton.setVisibility(View.GONE);
                readButton.setVisibility(View.VISIBLE);
            }
        } else {
            readDiskButton.setVisibility(View.GONE);
            readButton.setVisibility(View.GONE);
        }
        View listenDiskButton = view.findViewById(R.id.bookListListenDiskButton);
        View listenButton = view.findViewById(R.id.bookListListenButton);
        if (BookAvailabilityKt.isBookTypeAvailable(BookType.Audio.INSTANCE, metadata) && showBookIcons) {
            BookLibraryEntry audioLibraryEntry = CombinedMetadataBookLibraryEntryHelpersKt.audioLibraryEntry(metadata, map);
            // When the map has no audio entry, the null-safe call passes a null state, and
            // isOnDisk decides which listen button that selects.
            if (BookLibraryEntry.Companion.isOnDisk(audioLibraryEntry != null ? audioLibraryEntry.state(BookType.Audio.INSTANCE) : null)) {
                listenDiskButton.setVisibility(View.VISIBLE);
                listenButton.setVisibility(View.GONE);
                // These returns skip the shared hide-both code below, which is reached only when
                // audio is unavailable or icons are off.
                return;
            } else {
                listenDiskButton.setVisibility(View.GONE);
                listenButton.setVisibility(View.VISIBLE);
                return;
            }
        }
        listenDiskButton.setVisibility(View.GONE);
        listenButton.setVisibility(View.GONE);
    }

    public static final void setBookListItemButtonStates(Metadata metadata, Map<Guid, BookLibraryEntry> map, View view, boolean showBookIcons) {
        // Metadata of any other type falls through with no change, so the buttons keep whatever
        // visibility they already had.
        if ((metadata instanceof SharedBookMetadata) || (metadata instanceof PodcastEpisode)) {
            setBookLibraryEntryItemButtonStates(metadata, map, view, showBookIcons);
        } else if (metadata instanceof PlaylistResponse) {
            setPlaylistItemButtonStates(view, showBookIcons);
        }
    }

    /**
     * Playlists never show read or on-disk buttons. Only the listen button can appear, and only
     * when showBookIcons is true.
     */
    private static final void setPlaylistItemButtonStates(View view, boolean showBookIcons) {
        view.findViewById(R.id.bookListReadDiskButton).setVisibility(View.GONE);
        view.findViewById(R.id.bookListReadButton).setVisibility(View.GONE);
        view.findViewById(R.id.bookListListenDiskButton).setVisibility(View.GONE);
        view.findViewById(R.id.bookListListenButton).setVisibility(showBookIcons ? View.VISIBLE : View.GONE);
    }
}
