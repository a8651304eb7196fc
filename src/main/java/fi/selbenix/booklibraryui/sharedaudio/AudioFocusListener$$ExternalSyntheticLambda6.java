/*
 * Log message supplier whose text is chosen by the $r8$classId given at construction: 0 yields
 * AudioFocusListener's "Did get focus" message, and any other value delegates to
 * AudiobookAudioPlayer.
 */
package fi.selbenix.booklibraryui.sharedaudio;

import fi.selbenix.booklibraryui.audiobooks.AudiobookAudioPlayer;
import fi.selbenix.common.Log;

public final class AudioFocusListener$$ExternalSyntheticLambda6 implements Log.LogMessage {
    public final /* synthetic */ int $r8$classId;

    public AudioFocusListener$$ExternalSyntheticLambda6(int classId) {
        this.$r8$classId = classId;
    }

    @Override // fi.selbenix.common.Log.LogMessage
    public final String message() {
        int i = this.$r8$classId;
        if (i == 0) {
            return AudioFocusListener.$r8$lambda$ZuuZLI_aylorQCi4zLOzFDX77Es();
        }
        return AudiobookAudioPlayer.$r8$lambda$8hvG4fn8V6kHJ_BPCDejldJE4MM();
    }
}
