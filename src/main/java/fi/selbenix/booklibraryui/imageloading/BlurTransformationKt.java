/*
 * Holds a single private constant capping a radius at 25.
 */
package fi.selbenix.booklibraryui.imageloading;

public final class BlurTransformationKt {
    private static final int MAX_RADIUS = 25;
}
