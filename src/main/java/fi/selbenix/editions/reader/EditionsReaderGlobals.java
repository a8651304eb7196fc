/*
 * Holds reader-wide flags. Its CANVAS class records the largest bitmap width and height a Canvas
 * allows, read from the first canvas given to init.
 */
package fi.selbenix.editions.reader;

import android.graphics.Canvas;

public interface EditionsReaderGlobals {
    boolean DEBUG = false;

    public static class CANVAS {
        public static int MAX_BITMAP_HEIGHT;
        public static int MAX_BITMAP_WIDTH;

        public static void init(Canvas canvas) {
            // A zero width means the limits are unset, so later calls keep the first canvas's
            // limits.
            if (MAX_BITMAP_WIDTH == 0) {
                MAX_BITMAP_WIDTH = canvas.getMaximumBitmapWidth();
                MAX_BITMAP_HEIGHT = canvas.getMaximumBitmapHeight();
            }
        }

        public static boolean isInitialized() {
            return MAX_BITMAP_WIDTH != 0;
        }
    }
}
