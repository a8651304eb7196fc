/*
 * Loads an image file through a FileDataProvider under a fixed directory prefix and returns a new
 * bitmap of the same size with the image drawn over a solid background color. A missing file,
 * undecodable data or an unknown pixel layout gives null.
 */
package fi.selbenix.booklibraryui.books;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import androidx.annotation.Nullable;

import fi.selbenix.common.utils.ColorUtils;

class FileDataProviderBasedAssetProvider {

    private final FileDataProvider mFileDataProvider;
    private final String mDirectoryPrefix;

    public FileDataProviderBasedAssetProvider(FileDataProvider fileDataProvider, String directoryPrefix) {
        mFileDataProvider = fileDataProvider;
        mDirectoryPrefix = directoryPrefix;
    }

    public @Nullable
    Bitmap getImage(String path, int backgroundColor) {
        path = mDirectoryPrefix + "/" + path;

        byte[] file = mFileDataProvider.dataForFile(path);
        if (file == null) {
            return null;
        }

        Bitmap decoded = BitmapFactory.decodeByteArray(file, 0, file.length);
        if (decoded == null) {
            return null;
        }

        int width = decoded.getWidth();
        int bytesPerRow = decoded.getRowBytes();

        Bitmap.Config config = decoded.getConfig();
        // With no reported config, the layout is guessed from bytes per row: width 100 with 400
        // row bytes means 4 bytes per pixel, so ARGB_8888; padded rows match no case and give
        // null.
        if (config == null) {
            if (width * 4 == bytesPerRow) { // Bit depth: 32, bpp: 4
                config = Bitmap.Config.ARGB_8888;
            } else if (width * 2 == bytesPerRow) { // Bit depth: 16, bpp: 2
                config = Bitmap.Config.RGB_565;
            } else if (width == bytesPerRow) { // Bit depth: 8, bpp: 1
                config = Bitmap.Config.ALPHA_8;
            } else {
                return null;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(decoded.getWidth(), decoded.getHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        // Filling first lets transparent pixels show the background; the color is converted with
        // argb2abgr before drawing.
        canvas.drawColor(ColorUtils.argb2abgr(backgroundColor));
        canvas.drawBitmap(decoded, 0, 0, null);
        // The decoded bitmap is recycled and must not be used further; only the copy is returned.
        decoded.recycle();

        return bitmap;
    }
}
