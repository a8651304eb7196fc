package fi.selbenix.booklibraryui.audiobooks;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.ny1;

public final class PlaybackSpeedProvider {

    public static final PlaybackSpeedProvider INSTANCE = new PlaybackSpeedProvider();

    /**
     * Ids match list positions, 0 to 7, from slowest to fastest.
     */
    @NotNull private static final List<PlaybackSpeed> speeds =
            ny1.k(new PlaybackSpeed[] {
                    new PlaybackSpeed(0, 0.5f, "0.5x"),
                    new PlaybackSpeed(1, 0.75f, "0.75x"),
                    new PlaybackSpeed(2, 1.0f, "1x"),
                    new PlaybackSpeed(3, 1.1f, "1.1x"),
                    new PlaybackSpeed(4, 1.25f, "1.25x"),
                    new PlaybackSpeed(5, 1.5f, "1.5x"),
                    new PlaybackSpeed(6, 1.75f, "1.75x"),
                    new PlaybackSpeed(7, 2.0f, "2x"),
            });

    /**
     * Index 2 is the 1.0x entry; reordering the list changes the default.
     */
    @NotNull private static final PlaybackSpeed default_ = speeds.get(2);

    @NotNull public final PlaybackSpeed getDefault() { return default_; }

    @NotNull public final List<PlaybackSpeed> getSpeeds() { return speeds; }

    private PlaybackSpeedProvider() {
    }
}
