/*
 * Provides rectangle geometry helpers for ReflowRect, which is treated as an origin plus a width
 * and height. The right and bottom edges from getMaxX and getMaxY feed union, intersection,
 * intersects and split, and each of these works only from X, Y and those derived edges.
 */
package fi.selbenix.editions.reader.reflow;

import java.util.ArrayList;
import java.util.List;

public final class EditionsReflowSceneStateKt {
    static final double getMaxX(ReflowRect reflowRect) {
        return reflowRect.getX() + reflowRect.getWidth();
    }

    static final double getMaxY(ReflowRect reflowRect) {
        return reflowRect.getY() + reflowRect.getHeight();
    }

    /**
     * Returns the smallest rectangle covering both inputs, including any gap between them. For
     * example, (0,0,10,10) with (5,5,10,10) gives (0,0,15,15).
     */
    static final ReflowRect union(ReflowRect reflowRect, ReflowRect reflowRect2) {
        double left = Math.min(reflowRect.getX(), reflowRect2.getX());
        double top = Math.min(reflowRect.getY(), reflowRect2.getY());
        return new ReflowRect(left, top, Math.max(getMaxX(reflowRect), getMaxX(reflowRect2)) - left, Math.max(getMaxY(reflowRect), getMaxY(reflowRect2)) - top);
    }

    /**
     * Returns null when the rectangles don't overlap. That check runs first so that the width and
     * height computed below are always positive. For example, (0,0,10,10) with (5,5,10,10) gives
     * (5,5,5,5).
     */
    static final ReflowRect intersection(ReflowRect reflowRect, ReflowRect reflowRect2) {
        if (!intersects(reflowRect, reflowRect2)) {
            return null;
        }
        double left = Math.max(reflowRect.getX(), reflowRect2.getX());
        double top = Math.max(reflowRect.getY(), reflowRect2.getY());
        return new ReflowRect(left, top, Math.min(getMaxX(reflowRect), getMaxX(reflowRect2)) - left, Math.min(getMaxY(reflowRect), getMaxY(reflowRect2)) - top);
    }

    /**
     * The comparisons are strict, so rectangles that only share an edge do not intersect: x 0 with
     * width 10 against x 10 gives false.
     */
    static final boolean intersects(ReflowRect reflowRect, ReflowRect reflowRect2) {
        return reflowRect.getX() < getMaxX(reflowRect2) && reflowRect2.getX() < getMaxX(reflowRect) && reflowRect.getY() < getMaxY(reflowRect2) && reflowRect2.getY() < getMaxY(reflowRect);
    }

    /**
     * Cuts the rectangle into tiles at most tileWidth wide and tileHeight high, column by column. The last
     * column and row are clipped. Example: width 250 with tileWidth 100 gives 100, 100, 50. Both sizes
     * must be positive for the loops to advance.
     */
    static final List<ReflowRect> split(ReflowRect reflowRect, double tileWidth, double tileHeight) {
        ArrayList tiles = new ArrayList();
        double width;
        for (double x = reflowRect.getX(); x < getMaxX(reflowRect); x += width) {
            width = Math.min(tileWidth, getMaxX(reflowRect) - x);
            double height;
            for (double y = reflowRect.getY(); y < getMaxY(reflowRect); y += height) {
                height = Math.min(tileHeight, getMaxY(reflowRect) - y);
                tiles.add(new ReflowRect(x, y, width, height));
            }
        }
        return tiles;
    }
}
