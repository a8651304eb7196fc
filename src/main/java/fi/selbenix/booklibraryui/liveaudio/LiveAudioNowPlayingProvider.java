/*
 * Interface that supplies a broadcast delay as a long and fetches now-playing data for a URL as a
 * suspending call.
 */
package fi.selbenix.booklibraryui.liveaudio;

import java.net.URL;

import kotlin.coroutines.Continuation;

public interface LiveAudioNowPlayingProvider {
    long getBroadcastDelay_UwyO8pc();

    Object nowPlaying(URL url, Continuation<? super LiveAudioNowPlaying> continuation);
}
