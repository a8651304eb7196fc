/*
 * Builds the view model for the add-to-playlist picker from a list of playlist responses. The
 * first item is a fixed "new playlist" entry with a localized label. Each playlist then becomes an
 * existing-playlist item, in the list's iteration order, carrying its guid, cover info from the
 * provider and title.
 */
package fi.selbenix.booklibraryui.viewmodel;

import android.content.Context;

import fi.selbenix.booklibraryui.R;
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider;
import fi.selbenix.booklibraryui.playlists.PlaylistResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class AddToPlaylistViewModelKt {
    final static AddToPlaylistViewModel createViewModel(Context context, List<PlaylistResponse> playlists, CoverInfoProvider coverInfoProvider, AddToPlaylistViewModel.State state) {
        ArrayList items = new ArrayList();
        // This entry is always at index 0, so existing playlists start at index 1; an empty
        // playlist list yields a model with only this item.
        items.add(new AddToPlaylistViewModel.Item.NewPlaylist(Objects.requireNonNull(context.getString(R.string.booklibraryui_new_playlist))));
        java.util.Iterator it = playlists.iterator();
        while (it.hasNext()) {
            PlaylistResponse next = (PlaylistResponse) it.next();
            items.add(new AddToPlaylistViewModel.Item.ExistingPlaylist(next.getGuid(), coverInfoProvider.coverInfoForMetadata(next), next.getTitle()));
        }
        return new AddToPlaylistViewModel(items, state);
    }
}
