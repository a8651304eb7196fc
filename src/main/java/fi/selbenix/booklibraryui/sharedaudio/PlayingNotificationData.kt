/*
 * Text, cover URLs and id for the playback notification, with fallback text and cover.
 */
package fi.selbenix.booklibraryui.sharedaudio

import java.net.URL

data class PlayingNotificationData(val title: String?, val author: String?, val coverUrl: URL?, val fallbackTitle: String, val fallbackAuthor: String, val fallbackCoverUrl: URL?, val id: String?, val isLive: Boolean)
