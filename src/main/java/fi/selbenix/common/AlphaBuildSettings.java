package fi.selbenix.common;

/**
 * Whether this run counts as an alpha build: debug mode (DebugMode) turns it on for a signed,
 * unexpired token of this app, which opens the debug items of the settings and WebView inspection.
 */
public final class AlphaBuildSettings {
    private static volatile boolean alphaBuild;

    private AlphaBuildSettings() {
    }

    public static boolean isAlphaBuild() {
        return alphaBuild;
    }

    public static void setIsAlphaBuild(boolean isAlphaBuild) {
        alphaBuild = isAlphaBuild;
    }
}
