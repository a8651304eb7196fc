/*
 * Captures nothing; invoke casts its argument to MediaPlayerWrapper and returns
 * AudiobookAudioPlayer.play$lambda$47$lambda$46$lambda$42$lambda$41 applied to it.
 */
package fi.selbenix.booklibraryui.audiobooks;

import fi.selbenix.booklibraryui.sharedaudio.MediaPlayerWrapper;

import kotlin.jvm.functions.Function1;

public final /* synthetic */ class AudiobookAudioPlayer$$ExternalSyntheticLambda77 implements Function1 {
    public /* synthetic */ AudiobookAudioPlayer$$ExternalSyntheticLambda77() {
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return AudiobookAudioPlayer.play$lambda$47$lambda$46$lambda$42$lambda$41((MediaPlayerWrapper) obj);
    }
}
