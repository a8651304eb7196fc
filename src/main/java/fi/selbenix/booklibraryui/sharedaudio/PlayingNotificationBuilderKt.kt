/*
 * Builds playback notification data from an audiobook's table of contents or from live audio
 * metadata.
 */
@file:JvmName("PlayingNotificationBuilderKt")

package fi.selbenix.booklibraryui.sharedaudio

import fi.selbenix.booklibraryui.audiobooks.Toc
import fi.selbenix.booklibraryui.audiobooks.TocEntry
import fi.selbenix.booklibraryui.liveaudio.LiveAudioMetadata

/**
 * The entry's fields (null without an entry) come first, then the book's title, author, cover and
 * guid, and false goes in the slot where the live builder passes isLive.
 */
fun Toc.notificationData(entry: TocEntry?): PlayingNotificationData =
    PlayingNotificationData(
        entry?.title,
        entry?.artist,
        entry?.coverImageUrl,
        info.title,
        info.author,
        coverImageUrl,
        guidString,
        false,
    )

/**
 * Live audio fills the book title and author with empty strings and the cover and guid with null.
 */
fun LiveAudioMetadata.notificationData(): PlayingNotificationData =
    PlayingNotificationData(
        title,
        subtitle,
        coverArtUrl,
        "",
        "",
        null,
        null,
        isLive,
    )
