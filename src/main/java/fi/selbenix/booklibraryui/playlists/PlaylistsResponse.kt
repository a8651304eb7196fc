/*
 * Wraps the list of playlists parsed from the playlists endpoint.
 */
package fi.selbenix.booklibraryui.playlists

data class PlaylistsResponse(
    val playlists: List<PlaylistResponse>
)
