package fi.selbenix.booklibraryui.audiobooks;

import fi.selbenix.common.Guid;

import org.jetbrains.annotations.NotNull;

/**
 * Each callback names the GUID the event is about (a track's, or the publication's) and the
 * playhead time that PlayerAnalyticsEventReceiver reads from the broadcast.
 */
public interface PlayerAnalyticsEventListener {
    void onTrackPlaybackDidProgress(@NotNull Guid guid, int time);
    void onPlaybackDidProgress(@NotNull Guid guid, int time);

    void onDidStartPlayback(@NotNull Guid guid, int time);
    void onDidStartTrackPlayback(@NotNull Guid guid, int time);

    void onDidEndTrackPlayback(@NotNull Guid guid, int time);
    void onDidEndPlayback(@NotNull Guid guid, int time);
}
