/*
 * Decodes AVIF images through a native decoder, choosing that decoder by file extension alone.
 */
package fi.selbenix.editions.reader.util;

import android.graphics.Bitmap;

import fi.selbenix.common.Log;

import java.io.InputStream;

import kotlin.text.StringsKt;

public final class ExtendedFormatsBitmapUtils {

    public static final Bitmap avifDecodeSampledBitmapFromStream(String filePath, InputStream inputStream, int requiredWidth, int requiredHeight) {
        Bitmap bitmap = null;
        if (isAvif(filePath)) {
            // The native call receives this config as its enum ordinal, not as the enum itself.
            Bitmap.Config defaultColorFormat = Bitmap.Config.RGB_565;
            try {
                bitmap = decodeAVIF(inputStream, requiredWidth, requiredHeight, defaultColorFormat.ordinal());
            }
            catch (Throwable throwable) {
                Log.warn(throwable);
            }
        }
        return bitmap;
    }

    public static final native Bitmap decodeAVIF(InputStream inputStream, int requiredWidth, int requiredHeight, int bitmapConfigOrdinal);

    public static final boolean isAvif(String filePath) {
        // The match is case-sensitive, so a name ending in .AVIF is not decoded.
        return StringsKt.endsWith(filePath, ".avif", false);
    }
}
