/*
 * One Log.LogMessage type serves two different messages, and the $r8$classId given at construction
 * selects which one message returns.
 */
package fi.selbenix.booklibraryui.audiobooks;

import fi.selbenix.booklibraryui.sharedaudio.ForegroundServiceHelper;
import fi.selbenix.common.Log;

public final /* synthetic */ class AudiobookAudioPlayer$$ExternalSyntheticLambda80 implements Log.LogMessage {
    public final /* synthetic */ int $r8$classId;

    public /* synthetic */ AudiobookAudioPlayer$$ExternalSyntheticLambda80(int classId) {
        this.$r8$classId = classId;
    }

    @Override // fi.selbenix.common.Log.LogMessage
    public final String message() {
        // Only 0 selects setBookMark$lambda$22$lambda$21$lambda$14. Every other value, not just 1,
        // falls to ForegroundServiceHelper.stopForegroundService$lambda$0.
        switch (this.$r8$classId) {
            case 0:
                return AudiobookAudioPlayer.setBookMark$lambda$22$lambda$21$lambda$14();
            default:
                return ForegroundServiceHelper.stopForegroundService$lambda$0();
        }
    }
}
