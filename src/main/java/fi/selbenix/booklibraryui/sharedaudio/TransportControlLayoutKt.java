/*
 * Public action name strings for the next-track, previous-track, skip-backward and skip-forward
 * controls.
 */
package fi.selbenix.booklibraryui.sharedaudio;

public final class TransportControlLayoutKt {
    public static final String ACTION_NEXT_TRACK = "nexttrack";
    public static final String ACTION_PREVIOUS_TRACK = "previoustrack";
    public static final String ACTION_SKIP_BACKWARD = "skipbackward";
    public static final String ACTION_SKIP_FORWARD = "skipforward";
}
