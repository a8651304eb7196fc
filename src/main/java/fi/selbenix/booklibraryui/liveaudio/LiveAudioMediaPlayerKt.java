package fi.selbenix.booklibraryui.liveaudio;

import kotlin.time.Duration;
import kotlin.time.Duration$Companion;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public final class LiveAudioMediaPlayerKt {
    // Skip step in milliseconds
    static final long SKIP_DURATION;

    static {
        Duration$Companion companion = Duration.Companion;
        // Fifteen seconds converted to whole milliseconds, giving 15000.
        SKIP_DURATION = Duration.getInWholeMilliseconds_impl(DurationKt.toDuration(15, DurationUnit.SECONDS));
    }
}
