/*
 * Implements Log.LogMessage with no captured state; each call to message returns the string from
 * AudiobookAudioPlayer.play$lambda$47$lambda$46$lambda$37.
 */
package fi.selbenix.booklibraryui.audiobooks;

import fi.selbenix.common.Log;

public final /* synthetic */ class AudiobookAudioPlayer$$ExternalSyntheticLambda66 implements Log.LogMessage {
    public /* synthetic */ AudiobookAudioPlayer$$ExternalSyntheticLambda66() {
    }

    @Override // fi.selbenix.common.Log.LogMessage
    public final String message() {
        return AudiobookAudioPlayer.play$lambda$47$lambda$46$lambda$37();
    }
}
