/*
 * Creates the flavor's ExternalActionHandler by reflection through its no-argument constructor.
 * Any Throwable, from a missing class, a failing constructor or a class of the wrong type, yields
 * null, so callers must handle a null handler.
 */
package fi.selbenix.maggio.library.integrations;

public final class FlavorExternalActionHandlerLoader {
    public static final int $stable = 0;
    public static final FlavorExternalActionHandlerLoader INSTANCE = new FlavorExternalActionHandlerLoader();
    private static final String IMPLEMENTATION_CLASS_NAME = "fi.selbenix.maggio.library.integrations.FlavorExternalActionHandler";

    private FlavorExternalActionHandlerLoader() {
    }

    public final ExternalActionHandler load() {
        try {
            Object newInstance = Class.forName(IMPLEMENTATION_CLASS_NAME).getDeclaredConstructor().newInstance();
            return (ExternalActionHandler) newInstance;
        } catch (Throwable e) {
            return null;
        }
    }
}
