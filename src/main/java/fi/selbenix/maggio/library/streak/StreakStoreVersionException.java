/*
 * Checked IOException naming an unsupported streak store version in its message;
 * StreakStoreFactory.open declares it.
 */
package fi.selbenix.maggio.library.streak;

import java.io.IOException;


public final class StreakStoreVersionException extends IOException {
    public StreakStoreVersionException(int version) {
        super("Unsupported streak store version " + version);
    }
}
