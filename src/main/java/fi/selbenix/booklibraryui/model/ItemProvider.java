/*
 * Resolves a guid to an item by checking the book library first and then the playlist store. A
 * guid found in the library never reaches the playlist lookup, so library entries win over
 * playlists with the same guid.
 */
package fi.selbenix.booklibraryui.model;

import fi.selbenix.booklibraryui.library.BookLibrary;
import fi.selbenix.booklibraryui.library.Item;
import fi.selbenix.booklibraryui.playlists.PlaylistStore;
import fi.selbenix.common.Guid;
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper;

public final class ItemProvider {
   private final BookLibrary bookLibrary;
   private final ProviderSingleOptionalWrapper<PlaylistStore> playlistStore;

   public ItemProvider(BookLibrary bookLibrary, ProviderSingleOptionalWrapper<PlaylistStore> playlistStore) {
      this.bookLibrary = bookLibrary;
      this.playlistStore = playlistStore;
   }

   public final Item item(Guid guid) {
      Item item = this.bookLibrary.libraryEntry$booklibraryui(guid);
      if (item != null) {
         return item;
      } else {
         // The playlist store may be absent; the result is then null rather than an error.
         PlaylistStore store = this.playlistStore.get();
         // A guid unknown to both sources gives null.
         return store != null ? store.playlist(guid) : null;
      }
   }
}
