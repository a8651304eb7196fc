/*
 * Turns a bitmap drawable into a stretchable nine-patch drawable. Insets given in artboard units
 * become pixel stretch boundaries, which are serialized into the chunk format that NinePatch
 * accepts. The drawable's target density is then rescaled for the layout scale. Null is returned
 * when the drawable is not a bitmap drawable, has no bitmap, yields insets that do not leave a
 * positive stretch area, or produces a chunk the platform rejects.
 */
package fi.selbenix.maggio.library.n4k;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kotlin.math.MathKt;

public final class News4000NinePatchKt {
    /**
     * Size of the fixed header: four single bytes plus seven four-byte ints, 4 + 28 = 32.
     */
    private static final int CHUNK_HEADER_SIZE = 32;
    /**
     * Value written for every region in the chunk's colour table.
     */
    private static final int NO_COLOR = 1;

    // Serialized nine-patch chunk: header, x divs, y divs, then one NO_COLOR entry per region
    private static final byte[] ninePatchChunk(int[] xDivs, int[] yDivs) {
        int columns = xDivs.length + 1;
        // With two x divs and two y divs there are 3 columns and 3 rows, so 9 regions.
        int regionCount = (yDivs.length + 1) * columns;
        // Every div and region entry is a four-byte int, hence the shift by 2; for 2 + 2 + 9
        // entries the buffer is 13 * 4 + 32 = 84 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(((yDivs.length + xDivs.length + regionCount) << 2) + CHUNK_HEADER_SIZE).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) xDivs.length);
        buffer.put((byte) yDivs.length);
        buffer.put((byte) regionCount);
        // The remaining header fields stay zero; padding is supplied separately through the Rect
        // passed to NinePatchDrawable.
        buffer.putInt(0);
        buffer.putInt(0);
        for (int i = 0; i < 4; i++) {
            buffer.putInt(0);
        }
        buffer.putInt(0);
        for (int xDiv : xDivs) {
            buffer.putInt(xDiv);
        }
        for (int yDiv : yDivs) {
            buffer.putInt(yDiv);
        }
        for (int region = 0; region < regionCount; region++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }

    public static final NinePatchDrawable news4000NinePatch(Drawable drawable, int artboardDensity, News4000Insets insets, News4000Scale scale, Resources resources) {
        // Drawables of any other type get no nine-patch and yield null.
        BitmapDrawable bitmapDrawable = drawable instanceof BitmapDrawable ? (BitmapDrawable) drawable : null;
        if (bitmapDrawable != null) {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null) {
                // Insets are scaled to bitmap pixels. Example: with a left inset of 4, a right
                // inset of 5, an artboardDensity of 3 and a width of 100, the divs are 12 and 100
                // - 15 = 85, so only columns 12 to 85 stretch.
                int[] xDivs = {MathKt.roundToInt(insets.getLeft() * artboardDensity), bitmap.getWidth() - MathKt.roundToInt(insets.getRight() * artboardDensity)};
                int[] yDivs = {MathKt.roundToInt(insets.getTop() * artboardDensity), bitmap.getHeight() - MathKt.roundToInt(insets.getBottom() * artboardDensity)};
                boolean validY = true;
                // The stretch range must start at or after 0, end after it starts and stay within
                // the bitmap; insets that meet or overlap fail here.
                boolean validX = xDivs[0] >= 0 && xDivs[0] < xDivs[1] && xDivs[1] <= bitmap.getWidth();
                if (yDivs[0] < 0 || yDivs[0] >= yDivs[1] || yDivs[1] > bitmap.getHeight()) {
                    validY = false;
                }
                if (validX && validY) {
                    byte[] ninePatchChunk = ninePatchChunk(xDivs, yDivs);
                    // If the platform does not accept the chunk, the method falls through and
                    // returns null.
                    if (NinePatch.isNinePatchChunk(ninePatchChunk)) {
                        // An empty Rect gives the drawable zero padding.
                        NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(resources, bitmap, ninePatchChunk, new Rect(), null);
                        // A bitmap density of 0 is left untouched. Example: density 480, scale
                        // density 2 and artboardDensity 3 give a target density of (480 * 2) / 3 = 320.
                        if (bitmap.getDensity() != 0) {
                            ninePatchDrawable.setTargetDensity(MathKt.roundToInt((bitmap.getDensity() * scale.getDensity()) / artboardDensity));
                        }
                        return ninePatchDrawable;
                    }
                }
                return null;
            }
            return null;
        }
        return null;
    }
}
