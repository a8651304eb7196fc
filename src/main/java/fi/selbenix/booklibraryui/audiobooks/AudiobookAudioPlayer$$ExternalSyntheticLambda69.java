/*
 * Fixes an AudiobookAudioPlayer and a long at construction and exposes them as a Function1 over a
 * MediaPlayerWrapper, so each invoke forwards all three to AudiobookAudioPlayer.play$lambda$47.
 */
package fi.selbenix.booklibraryui.audiobooks;

import fi.selbenix.booklibraryui.sharedaudio.MediaPlayerWrapper;

import kotlin.jvm.functions.Function1;

public final /* synthetic */ class AudiobookAudioPlayer$$ExternalSyntheticLambda69 implements Function1 {
    public final /* synthetic */ AudiobookAudioPlayer f$0;
    public final /* synthetic */ long f$1;

    public /* synthetic */ AudiobookAudioPlayer$$ExternalSyntheticLambda69(AudiobookAudioPlayer audiobookAudioPlayer, long capturedLong) {
        this.f$0 = audiobookAudioPlayer;
        this.f$1 = capturedLong;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The cast throws ClassCastException if the argument is not a MediaPlayerWrapper.
        return AudiobookAudioPlayer.play$lambda$47(this.f$0, this.f$1, (MediaPlayerWrapper) obj);
    }
}
