@file:JvmName("LiveAudioUtilsKt")

package fi.selbenix.maggio.library.liveaudio

import fi.selbenix.booklibraryui.liveaudio.LiveAudioMetadata
import fi.selbenix.maggio.library.util.UniversalLinkParserResult

/**
 * Argument order must match the LiveAudioMetadata constructor: url, live flag, title,
 * subtitle, miniplayer title, cover art.
 */
fun UniversalLinkParserResult.LiveAudio.toMetadata(): LiveAudioMetadata =
    LiveAudioMetadata(url, isLive, title, subtitle, miniplayerTitle, coverArtUrl)
