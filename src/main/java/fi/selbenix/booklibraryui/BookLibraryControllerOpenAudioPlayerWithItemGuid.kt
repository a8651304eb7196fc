/*
 * Looks up an item by guid and opens the player for it. A book entry launches its own audiobook
 * intent, a playlist opens through the playlist store, and any other item is only logged as a
 * warning.
 */
package fi.selbenix.booklibraryui

import android.app.Activity
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Guid
import fi.selbenix.common.Log

internal suspend fun BookLibraryController.openAudioPlayerWithItemGuid(guid: Guid) {
  // Returns silently when there is no UI helper or activity, or when the item provider or the item
  // is missing.
  val activity: Activity = uiHelpers?.activity?.invoke() ?: return
  // Open Player Activity with itemGuid.
  val item = Provider.itemProvider.valueOrNull()?.item(guid) ?: return
  if (item is BookLibraryEntry) {
    activity.startActivity(item.audiobookIntent(activity) ?: return)
  } else if (item is PlaylistResponse) {
    Provider.playlistStore.valueOrNull()?.openPlaylist(activity, item.guid, false)
  } else {
    Log.warn { "Item is null" }
  }
}
