/*
 * Computes usable screen sizes for both orientations from the display's reported size range,
 * reserving room for a navigation bar along the long side.
 */
package fi.selbenix.editions.reader.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;


public class DisplayResolution {

    private static final int NAVIGATION_BAR_THICKNESS = 60;

    public final int portraitScreenWidth;
    public final int portraitScreenHeight;
    public final int landscapeScreenWidth;
    public final int landscapeScreenHeight;

    public DisplayResolution(Display display, Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Converts 60 dp to pixels, truncating the result; at density 2.75 this gives 165 px.
        int navigationBarThickness = (int) (NAVIGATION_BAR_THICKNESS * displayMetrics.density);

        Point portraitPoint = new Point();
        Point landscapePoint = new Point();
        // The first point receives the smallest width and height the display reports, and the
        // second receives the largest. Portrait takes the short width and long height, landscape
        // takes the long width and short height, and only the long side loses the bar thickness.
        display.getCurrentSizeRange(portraitPoint, landscapePoint);

        portraitScreenWidth = portraitPoint.x;
        portraitScreenHeight = landscapePoint.y - navigationBarThickness;

        landscapeScreenWidth = landscapePoint.x - navigationBarThickness;
        landscapeScreenHeight = portraitPoint.y;
    }

    @Override
    public String toString() {
        return new StringBuilder("DisplayResolution{portraitScreenWidth=").append(portraitScreenWidth)
                .append(", portraitScreenHeight=").append(portraitScreenHeight).append(", landscapeScreenWidth=")
                .append(landscapeScreenWidth).append(", landscapeScreenHeight=").append(landscapeScreenHeight).append('}').toString();
    }
}
