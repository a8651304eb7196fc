/*
 * Holds one app-wide ProviderSingleWrapper of Boolean behind the INSTANCE singleton, so every
 * caller reads and writes the same object.
 */
package fi.selbenix.maggio.library;

import fi.selbenix.common.promise.ProviderSingleWrapper;

public final class HelperProvider {
    public static final HelperProvider INSTANCE = new HelperProvider();

    private static final ProviderSingleWrapper<Boolean> mainActivityShown = new ProviderSingleWrapper<>();

    private HelperProvider() {}

    public final ProviderSingleWrapper<Boolean> getMainActivityShown() {
        return mainActivityShown;
    }
}
