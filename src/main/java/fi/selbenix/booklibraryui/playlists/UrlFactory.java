/*
 * Builds playlist service URLs by appending one path segment to a prefix. The list and create URLs
 * are computed once in the constructor. Because of that, updatePrefixUrl changes only later
 * playlistUrl results and leaves both getters on the old prefix.
 */
package fi.selbenix.booklibraryui.playlists;

import android.net.Uri;

import fi.selbenix.common.Guid;
import fi.selbenix.common.extensions.URLKt;

import java.net.MalformedURLException;
import java.net.URL;

final class UrlFactory {
   private final URL allPlaylistsUrl;
   private final URL createPlaylistUrl;
   private Uri prefixUri;

   public UrlFactory(URL prefixUrl) {
      this.prefixUri = URLKt.toAndroidUri(prefixUrl);
      this.allPlaylistsUrl = this.urlWithPath("by-user");
      this.createPlaylistUrl = this.urlWithPath("create");
   }

   private final URL urlWithPath(String path) {
      Uri uri = this.prefixUri.buildUpon().appendPath(path).build();
      try {
         return new URL(uri.toString());
      } catch (MalformedURLException e) {
         // Lets MalformedURLException escape unchecked, as the thrown exception itself.
         throw rethrow(e);
      }
   }

   // Rethrows the checked exception unchanged without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast is erased at runtime, so the original exception propagates unchanged.
      throw (T) thrown;
   }

   public final URL getAllPlaylistsUrl() {
      return this.allPlaylistsUrl;
   }

   public final URL getCreatePlaylistUrl() {
      return this.createPlaylistUrl;
   }

   public final URL playlistUrl(Guid playlistGuid) {
      // appendPath encodes the guid's string form as a single path segment.
      return this.urlWithPath("" + playlistGuid);
   }

   public final void updatePrefixUrl(URL prefixUrl) {
      this.prefixUri = URLKt.toAndroidUri(prefixUrl);
   }
}
