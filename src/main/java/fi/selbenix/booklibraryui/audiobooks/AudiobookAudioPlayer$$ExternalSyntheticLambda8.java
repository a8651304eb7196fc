/*
 * Pairs a long fixed at construction with the MediaPlayerWrapper passed to invoke and returns
 * AudiobookAudioPlayer.playbackStateInfo$lambda$49 of the two.
 */
package fi.selbenix.booklibraryui.audiobooks;

import fi.selbenix.booklibraryui.sharedaudio.MediaPlayerWrapper;

import kotlin.jvm.functions.Function1;

public final /* synthetic */ class AudiobookAudioPlayer$$ExternalSyntheticLambda8 implements Function1 {
    public final /* synthetic */ long f$0;

    public /* synthetic */ AudiobookAudioPlayer$$ExternalSyntheticLambda8(long capturedLong) {
        this.f$0 = capturedLong;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The cast throws ClassCastException for any other argument type.
        return AudiobookAudioPlayer.playbackStateInfo$lambda$49(this.f$0, (MediaPlayerWrapper) obj);
    }
}
