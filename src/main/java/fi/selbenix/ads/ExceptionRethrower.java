package fi.selbenix.ads;

import fi.selbenix.booklibraryui.audiobooks.PlaybackConnectionMonitor;
import fi.selbenix.common.Log;

/**
 * Used where a caught checked exception must leave through an unchecked one.
 */
public final class ExceptionRethrower implements Log.LogMessage {
    // Wraps the throwable in an unchecked exception; never returns normally.
    public static void rethrow(Throwable t) {
        throw new IllegalStateException(t);
    }

    @Override
    public String message() {
        return PlaybackConnectionMonitor.$r8$lambda$jvhqFicv_tMKYQS7GsmPxBBFYPc();
    }
}
