package fi.selbenix.booklibraryui.audiobooks;

import java.util.concurrent.TimeUnit;

/** Helpers to convert between seconds and milliseconds consistently. */
public final class TimeUnitsKt {
    
    /**
     * Division truncates toward zero, so 1999 ms gives 1 and -1500 ms gives -1.
     */
    public static final int toSeconds(long milliseconds) {
        return (int) (milliseconds / 1000);
    }

    
    public static final long toMilliseconds(int seconds) {
        return TimeUnit.SECONDS.toMillis(seconds);
    }

}
