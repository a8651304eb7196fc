/*
 * Declares an empty model class whose only member is a stability marker.
 */
package fi.selbenix.maggio.library.io.model;

public final class AgeRangeConfig {
    public static final int $stable = 0;
}
