package fi.selbenix.booklibraryui.audiobooks;

import fi.selbenix.common.Guid;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Track callbacks name an album GUID and track index; pack callbacks give the part count and an
 * optional starting part index, which may be null.
 */
public interface PlayerAnalyticsEventListener {
    void onTrackPlaybackDidProgress(@NotNull Guid albumGuid, int index);
    void onPlaybackDidProgress(@NotNull Guid packGuid, int partCount, @Nullable Integer initialPartIndex);

    void onDidStartPlayback(@NotNull Guid packGuid, int partCount, @Nullable Integer initialPartIndex);
    void onDidStartTrackPlayback(@NotNull Guid albumGuid, int index);

    void onDidEndTrackPlayback(@NotNull Guid albumGuid, int index);
    void onDidEndPlayback(@NotNull Guid packGuid, int partCount, @Nullable Integer initialPartIndex);
}
