package fi.selbenix.maggio.library.liveaudio;

import fi.selbenix.booklibraryui.liveaudio.LiveAudioMetadata;
import fi.selbenix.maggio.library.util.UniversalLinkParserResult;

public final class LiveAudioUtilsKt {
    /**
     * Argument order must match the LiveAudioMetadata constructor: url, live flag, title,
     * subtitle, miniplayer title, cover art, now-playing URL.
     */
    public static final LiveAudioMetadata toMetadata(UniversalLinkParserResult.LiveAudio liveAudio) {
        return new LiveAudioMetadata(liveAudio.getUrl(), liveAudio.isLive(), liveAudio.getTitle(), liveAudio.getSubtitle(), liveAudio.getMiniplayerTitle(), liveAudio.getCoverArtUrl(), liveAudio.getNowPlayingUrl());
    }
}
