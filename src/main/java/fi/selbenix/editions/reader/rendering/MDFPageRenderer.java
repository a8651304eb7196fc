/*
 * Exposes native page rendering: one path renders a whole page into a new bitmap, another works
 * through a page context named by a string. The native library is loaded when the class is first
 * used. Each page call takes three input streams and an optional common bitmap manager key, the
 * same path string that IssueRenderingLifecycle uses.
 */
package fi.selbenix.editions.reader.rendering;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;

public class MDFPageRenderer {

    static {
        // Unlike IssueRenderingLifecycle.create, a load failure here is not caught and surfaces
        // when the class is first used.
        System.loadLibrary("maggio_native");
    }

    @Nullable
    public static Bitmap renderPage(@NonNull final InputStream maggioPageData,
                                     @NonNull final InputStream magIndex,
                                     @NonNull final InputStream magData,
                                     @Nullable final String commonBitmapManagerFileIdentifier,
                                     final int bitmapWidth,
                                     final int bitmapHeight,
                                     final boolean smoothPath) {
        // RGB_565 uses two bytes per pixel, so an 800 by 600 page needs 960000 bytes.
        final Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
        // The native overload draws into the bitmap in place. The same width and height fill its
        // sourceX and sourceY slots, and the config's ordinal goes in as the colour argument.
        final boolean renderPageResult = renderPage(bitmap, maggioPageData, magIndex, magData, commonBitmapManagerFileIdentifier, bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565.ordinal(), smoothPath);
        if (renderPageResult) {
            return bitmap;
        }
        // On a false result the allocated bitmap is dropped and the caller gets null.
        return null;
    }

    /**
     * The context is stored under pageContextIdentifier, the string that renderTile and
     * disposePageContextForTileRendering also take.
     */
    public static native boolean preparePageContextForTileRendering(@NonNull final String pageContextIdentifier,
                                                                    @NonNull final InputStream maggioPageData,
                                                                    @NonNull final InputStream magIndex,
                                                                    @NonNull final InputStream magData,
                                                                    @Nullable final String commonBitmapManagerFileIdentifier,
                                                                    final int magicDimension,
                                                                    final boolean generatePalette);

    public static native boolean renderPage(@NonNull final Bitmap targetBitmap,
                                            @NonNull final InputStream maggioPageData,
                                            @NonNull final InputStream magIndex,
                                            @NonNull final InputStream magData,
                                            @Nullable final String commonBitmapManagerFileIdentifier,
                                            final int sourceX,
                                            final int sourceY,
                                            final int colorRGB565,
                                            final boolean smoothPath);

    /**
     * Takes a source region at x, y with its width and height, together with the size of the
     * bitmap that is returned.
     */
    public static native Bitmap renderTile(@NonNull final String pageContextIdentifier, final int x, final int y, final int sourceWidth, final int sourceHeight, final int bitmapWidth, final int bitmapHeight);

    public static native boolean disposePageContextForTileRendering(@NonNull final String pageContextIdentifier);

}
