package fi.selbenix.editions.reader.reflow;

import java.util.ArrayList;
import java.util.List;

public final class EditionsReflowSceneStateKt {
    /**
     * Right edge; assumes a non-negative width.
     */
    static final double getMaxX(ReflowRect reflowRect) {
        return reflowRect.getX() + reflowRect.getWidth();
    }

    static final double getMaxY(ReflowRect reflowRect) {
        return reflowRect.getY() + reflowRect.getHeight();
    }

    /**
     * Smallest rectangle that covers both. Example: (0,0,10,10) and (5,5,10,10) give (0,0,15,15).
     */
    static final ReflowRect union(ReflowRect reflowRect, ReflowRect reflowRect2) {
        double min = Math.min(reflowRect.getX(), reflowRect2.getX());
        double min2 = Math.min(reflowRect.getY(), reflowRect2.getY());
        return new ReflowRect(min, min2, Math.max(getMaxX(reflowRect), getMaxX(reflowRect2)) - min, Math.max(getMaxY(reflowRect), getMaxY(reflowRect2)) - min2);
    }

    /**
     * Returns null when the rectangles do not overlap. Rectangles that only share an edge count as
     * not overlapping, because the test is strict.
     */
    static final ReflowRect intersection(ReflowRect reflowRect, ReflowRect reflowRect2) {
        if (!intersects(reflowRect, reflowRect2)) {
            return null;
        }
        double max = Math.max(reflowRect.getX(), reflowRect2.getX());
        double max2 = Math.max(reflowRect.getY(), reflowRect2.getY());
        return new ReflowRect(max, max2, Math.min(getMaxX(reflowRect), getMaxX(reflowRect2)) - max, Math.min(getMaxY(reflowRect), getMaxY(reflowRect2)) - max2);
    }

    static final boolean intersects(ReflowRect reflowRect, ReflowRect reflowRect2) {
        return reflowRect.getX() < getMaxX(reflowRect2) && reflowRect2.getX() < getMaxX(reflowRect) && reflowRect.getY() < getMaxY(reflowRect2) && reflowRect2.getY() < getMaxY(reflowRect);
    }

    /**
     * Cuts the rectangle into tiles at most d10 wide and d11 high, column by column. The last
     * column and row are clipped. Example: width 250 with d10 100 gives 100, 100, 50. Both sizes
     * must be positive for the loops to advance.
     */
    static final List<ReflowRect> split(ReflowRect reflowRect, double d10, double d11) {
        ArrayList arrayList = new ArrayList();
        double min;
        for (double x10 = reflowRect.getX(); x10 < getMaxX(reflowRect); x10 += min) {
            min = Math.min(d10, getMaxX(reflowRect) - x10);
            double min2;
            for (double y10 = reflowRect.getY(); y10 < getMaxY(reflowRect); y10 += min2) {
                min2 = Math.min(d11, getMaxY(reflowRect) - y10);
                arrayList.add(new ReflowRect(x10, y10, min, min2));
            }
        }
        return arrayList;
    }
}
