/*
 * Holds a boolean and an AudiobookAudioPlayer from construction and exposes them as a Function1
 * over a Single, forwarding each invoke to AudiobookAudioPlayer.play$lambda$44.
 */
package fi.selbenix.booklibraryui.audiobooks;

import fi.selbenix.rxjava.Single;

import kotlin.jvm.functions.Function1;

public final /* synthetic */ class AudiobookAudioPlayer$$ExternalSyntheticLambda71 implements Function1 {
    public final /* synthetic */ boolean f$0;
    public final /* synthetic */ AudiobookAudioPlayer f$1;

    public /* synthetic */ AudiobookAudioPlayer$$ExternalSyntheticLambda71(AudiobookAudioPlayer audiobookAudioPlayer, boolean capturedFlag) {
        // The constructor takes the player first, but the fields and the forwarded call put the
        // flag first.
        this.f$0 = capturedFlag;
        this.f$1 = audiobookAudioPlayer;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return AudiobookAudioPlayer.play$lambda$44(this.f$0, this.f$1, (Single) obj);
    }
}
