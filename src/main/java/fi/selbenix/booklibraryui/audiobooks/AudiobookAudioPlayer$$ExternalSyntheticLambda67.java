/*
 * Implements Log.LogMessage with no captured state; each call to message returns the string from
 * AudiobookAudioPlayer.setBookMark$lambda$22$lambda$21$lambda$1.
 */
package fi.selbenix.booklibraryui.audiobooks;

import fi.selbenix.common.Log;

public final /* synthetic */ class AudiobookAudioPlayer$$ExternalSyntheticLambda67 implements Log.LogMessage {
    public /* synthetic */ AudiobookAudioPlayer$$ExternalSyntheticLambda67() {
    }

    @Override // fi.selbenix.common.Log.LogMessage
    public final String message() {
        return AudiobookAudioPlayer.setBookMark$lambda$22$lambda$21$lambda$1();
    }
}
