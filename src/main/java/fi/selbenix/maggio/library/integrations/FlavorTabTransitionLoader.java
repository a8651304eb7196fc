/*
 * Instantiates the flavor's TabTransition class by name through its no-argument constructor. Each
 * call builds a new instance, and any Throwable along the way, including a failed cast, makes load
 * return null.
 */
package fi.selbenix.maggio.library.integrations;

public final class FlavorTabTransitionLoader {
    public static final int $stable = 0;
    public static final FlavorTabTransitionLoader INSTANCE = new FlavorTabTransitionLoader();
    private static final String IMPLEMENTATION_CLASS_NAME = "fi.selbenix.maggio.library.integrations.FlavorTabTransition";

    private FlavorTabTransitionLoader() {
    }

    public final TabTransition load() {
        try {
            Object newInstance = Class.forName(IMPLEMENTATION_CLASS_NAME).getDeclaredConstructor().newInstance();
            return (TabTransition) newInstance;
        } catch (Throwable e) {
            return null;
        }
    }
}
