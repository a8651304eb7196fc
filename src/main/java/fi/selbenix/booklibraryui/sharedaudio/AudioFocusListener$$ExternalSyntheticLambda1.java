/*
 * Log message supplier whose text is chosen by the $r8$classId given at construction: 0 yields
 * AudioFocusListener's message about ignoring a focus loss while focus is already lost, and any
 * other value delegates to AddToPlaylistFragment.
 */
package fi.selbenix.booklibraryui.sharedaudio;

import fi.selbenix.booklibraryui.fragments.AddToPlaylistFragment;
import fi.selbenix.common.Log;

public final class AudioFocusListener$$ExternalSyntheticLambda1 implements Log.LogMessage {
    public final /* synthetic */ int $r8$classId;

    public AudioFocusListener$$ExternalSyntheticLambda1(int classId) {
        this.$r8$classId = classId;
    }

    @Override // fi.selbenix.common.Log.LogMessage
    public final String message() {
        int i = this.$r8$classId;
        if (i == 0) {
            return AudioFocusListener.$r8$lambda$wc4smEc_OSBlywHUjCpz1FhRtIE();
        }
        return AddToPlaylistFragment.$r8$lambda$3UzhANY3b1iloguPqKXJ_7F8HMU();
    }
}
