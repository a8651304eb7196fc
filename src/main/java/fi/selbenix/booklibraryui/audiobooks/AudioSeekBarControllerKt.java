/*
 * Holds one private constant: an update interval of 300 milliseconds.
 */
package fi.selbenix.booklibraryui.audiobooks;

public final class AudioSeekBarControllerKt {
    private static final long UPDATE_INTERVAL_MS = 300;
}
