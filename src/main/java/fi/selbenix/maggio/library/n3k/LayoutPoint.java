/*
 * Describes a read-only 2D point that can produce a mutable copy and a moved copy. Companion
 * helpers provide a shared origin and conversion from a gradient point. The zero point is a
 * LayoutRect with all four values 0.0, built once on first access.
 */
package fi.selbenix.maggio.library.n3k;

import fi.selbenix.common.appconfig.n3k.GradientPoint;

import kotlin.Lazy;
import kotlin.LazyKt;

public interface LayoutPoint {
    double getX();

    double getY();

    default MutableLayoutPoint toMutablePoint() {
        return new MutableLayoutPoint(this.getX(), this.getY());
    }

    LayoutPoint moving(double dX, double dY);

    /** The form Kotlin callers reach: LayoutPoint.fromGradientPoint(point). */
    static LayoutPoint fromGradientPoint(GradientPoint point) {
        return Companion.fromGradientPoint(point);
    }

    final class DefaultImpls {

    }

    // qualified so that the static instance of the nested Companion class is read
    Companion Companion = LayoutPoint.Companion.INSTANCE;

    final class Companion {
        static final Companion INSTANCE = new Companion();
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls to getZero still
         * build a single instance.
         */
        private static final Lazy zeroDelegate = LazyKt.lazy(() -> createZero());

        public final LayoutPoint getZero() {
            return (LayoutPoint) zeroDelegate.getValue();
        }

        public final LayoutPoint fromGradientPoint(GradientPoint point) {
            return LayoutRect.Companion.point(point.getX(), point.getY());
        }

        private Companion() {}

        private static final LayoutRect createZero() {
            return new LayoutRect(0.0, 0.0, 0.0, 0.0);
        }
    }
}
