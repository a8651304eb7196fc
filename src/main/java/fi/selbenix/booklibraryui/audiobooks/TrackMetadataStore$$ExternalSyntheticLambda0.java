/*
 * Turns one of two stored objects into a log message, chosen by the integer kept alongside it.
 * With id 0, message() treats f$0 as a File and returns TrackMetadataStore's delete-failure text.
 * With any other id, it casts f$0 to a LiveAudioMediaPlayer.PlaybackState and passes it to
 * LiveAudioPlayerService.
 */
package fi.selbenix.booklibraryui.audiobooks;

import fi.selbenix.booklibraryui.liveaudio.LiveAudioMediaPlayer;
import fi.selbenix.booklibraryui.liveaudio.LiveAudioPlayerService;
import fi.selbenix.common.Log;

import java.io.File;

public final class TrackMetadataStore$$ExternalSyntheticLambda0 implements Log.LogMessage {
    public final int $r8$classId;
    public final Object f$0;

    public TrackMetadataStore$$ExternalSyntheticLambda0(Object obj, int i) {
        this.$r8$classId = i;
        this.f$0 = obj;
    }

    @Override // fi.selbenix.common.Log.LogMessage
    public final String message() {
        switch (this.$r8$classId) {
            case 0:
                return TrackMetadataStore.deleteFailureMessage((File) this.f$0);
            default:
                return LiveAudioPlayerService.$r8$lambda$gE2XIGjbq4aVAQc3yIFwr_ehNWE((LiveAudioMediaPlayer.PlaybackState) this.f$0);
        }
    }
}
