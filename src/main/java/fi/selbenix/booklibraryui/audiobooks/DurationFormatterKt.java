package fi.selbenix.booklibraryui.audiobooks;

import android.content.res.Resources;

import fi.selbenix.booklibraryui.R;

public final class DurationFormatterKt {
    /**
     * Both helpers put the spoken duration into a localized template. They differ only in which
     * string resource they use.
     */
    public static final String accessibilityTimeRemaining(DurationFormatter durationFormatter, Resources res, int seconds) {
        String string = res.getString(R.string.audiobooksTotalTimeRemaining, durationFormatter.accessibilityFormatSeconds(res, seconds, false));
        return string;
    }

    public static final String accessibilityTotalTimeRemaining(DurationFormatter durationFormatter, Resources resources, int seconds) {
        String string = resources.getString(R.string.booklibraryui_total_duration_left, durationFormatter.accessibilityFormatSeconds(resources, seconds, false));
        return string;
    }
}
