/*
 * Same reflective pattern for the flavor's OpenAppUrlHandler: the named class is instantiated with
 * its no-argument constructor. A missing class, failed construction or wrong type returns null
 * instead of throwing.
 */
package fi.selbenix.maggio.library.integrations;

public final class FlavorOpenAppUrlHandlerLoader {
    public static final int $stable = 0;
    public static final FlavorOpenAppUrlHandlerLoader INSTANCE = new FlavorOpenAppUrlHandlerLoader();
    private static final String IMPLEMENTATION_CLASS_NAME = "fi.selbenix.maggio.library.integrations.FlavorOpenAppUrlHandler";

    private FlavorOpenAppUrlHandlerLoader() {
    }

    public final OpenAppUrlHandler load() {
        try {
            Object newInstance = Class.forName(IMPLEMENTATION_CLASS_NAME).getDeclaredConstructor().newInstance();
            return (OpenAppUrlHandler) newInstance;
        } catch (Throwable e) {
            return null;
        }
    }
}
