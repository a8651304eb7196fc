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
     * the regular one. Both are hidden when that book type is unavailable or z is false. 0 is
     * VISIBLE and 8 is GONE.
     */
    private static final void setBookLibraryEntryItemButtonStates(Metadata metadata, Map<Guid, BookLibraryEntry> map, View view, boolean z) {
        View readDiskButton = view.findViewById(R.id.bookListReadDiskButton);
        View readButton = view.findViewById(R.id.bookListReadButton);
        if (BookAvailabilityKt.isBookTypeAvailable(BookType.Text.Companion, metadata) && z) {
            BookLibraryEntry textLibraryEntry = CombinedMetadataBookLibraryEntryHelpersKt.textLibraryEntry(metadata, map);
            if (BookLibraryEntryUiExtensionsKt.isTextOnDisk(textLibraryEntry, metadata)) {
                readDiskButton.setVisibility(0);
                readButton.setVisibility(8);
            } else {
                readDiskButton.setVisibility(8);
                readButton.setVisibility(0);
            }
        } else {
            readDiskButton.setVisibility(8);
            readButton.setVisibility(8);
        }
        View listenDiskButton = view.findViewById(R.id.bookListListenDiskButton);
        View listenButton = view.findViewById(R.id.bookListListenButton);
        if (BookAvailabilityKt.isBookTypeAvailable(BookType.Audio.INSTANCE, metadata) && z) {
            BookLibraryEntry audioLibraryEntry = CombinedMetadataBookLibraryEntryHelpersKt.audioLibraryEntry(metadata, map);
            // A missing audio entry passes a null state to isOnDisk instead of calling state() on
            // null.
            if (BookLibraryEntry.Companion.isOnDisk(audioLibraryEntry != null ? audioLibraryEntry.state(BookType.Audio.INSTANCE) : null)) {
                listenDiskButton.setVisibility(0);
                listenButton.setVisibility(8);
                // Returning here skips the hide-both step below.
                return;
            } else {
                listenDiskButton.setVisibility(8);
                listenButton.setVisibility(0);
                return;
            }
        }
        listenDiskButton.setVisibility(8);
        listenButton.setVisibility(8);
    }

    /**
     * Metadata of any other type leaves the buttons as the view last had them.
     */
    public static final void setBookListItemButtonStates(Metadata metadata, Map<Guid, BookLibraryEntry> map, View view, boolean z) {
        if ((metadata instanceof SharedBookMetadata) || (metadata instanceof PodcastEpisode)) {
            setBookLibraryEntryItemButtonStates(metadata, map, view, z);
        } else if (metadata instanceof PlaylistResponse) {
            setPlaylistItemButtonStates(view, z);
        }
    }

    /**
     * Playlists never show read or on-disk buttons. Only the listen button can appear, and only
     * when z is true.
     */
    private static final void setPlaylistItemButtonStates(View view, boolean z) {
        view.findViewById(R.id.bookListReadDiskButton).setVisibility(8);
        view.findViewById(R.id.bookListReadButton).setVisibility(8);
        view.findViewById(R.id.bookListListenDiskButton).setVisibility(8);
        view.findViewById(R.id.bookListListenButton).setVisibility(z ? 0 : 8);
    }
}
