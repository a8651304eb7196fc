package fi.selbenix.maggio.library.streak;

import java.io.IOException;

import unnamed.StringUtils;

/**
 * Extends IOException, so generic IOException handlers also catch it.
 */
public final class StreakStoreVersionException extends IOException {
    public StreakStoreVersionException(int version) {
        super(StringUtils.concat(version, "Unsupported streak store version "));
    }
}
