/*
 * Wraps a native book rendering context behind a long handle, with each instance method forwarding
 * to a static native call that takes that handle. Construction loads the native library.
 * initialize creates the native context, layoutPages splits the book into pages of a given size
 * and records the page count and size, and renderPage then draws one page into a new bitmap of
 * that size. dispose releases the native context and resets the handle to 0, which is also its
 * value before initialize succeeds.
 */
package fi.selbenix.booklibraryui.books;

import android.graphics.Bitmap;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.IntSize;
import fi.selbenix.common.Log;

class ReadingContext {
    private int mNumPages = 0;
    private IntSize mPageSize;

    /**
     * Handle of the native rendering context. 0 means none has been created or it has been
     * disposed; every wrapper method passes it to its native call.
     */
    @SuppressWarnings({"unused"})
    private long nativeRenderingContextAddress = 0;

    public ReadingContext() {
        loadNativeLibraries();
    }

    private static void loadNativeLibraries() {
        String libraryName = "maggio_native";
        // A failed load is logged and not rethrown, so the constructor still returns.
        try {
            System.loadLibrary(libraryName);
        } catch (UnsatisfiedLinkError e) {
            Log.error(e);
        }
    }

    // Native calls

    public static native void disposeBook(long nativeRenderingContextAddress);
    public static native String getTocEntriesJson(long nativeRenderingContextAddress);
    public static native PositionMarker[] getPositionMarkersForStartOfAllPages(long nativeRenderingContextAddress);
    public static native BookInfo getBookInfo(long nativeRenderingContextAddress);
    public static native PositionMarker getPositionMarkerForPositionIndex(long nativeRenderingContextAddress, int positionIndex);
    public static native int getPositionIndexForPositionMarker(long nativeRenderingContextAddress, PositionMarker positionMarker);
    public static native long initializeNativeBookReadingContext(FileDataProviderBasedAssetProvider assetProvider, byte[] bookBytes, byte[] collectionData, byte[] styleData, float textSize);
    public static native int layoutPages(long nativeRenderingContextAddress, int pageWidthPx, int pageHeightPx, double minLineHeightMultiplier, float typographySetting);
    public static native boolean renderPageIntoBitmap(long nativeRenderingContextAddress, Bitmap bitmap, int pageNumber, int width, int height, long swipeOffset, long swipeSpeed);

    // Methods

    public void dispose() {
        // Resetting the handle to 0 afterwards makes a second dispose call skip the native
        // release.
        if (nativeRenderingContextAddress != 0) {
            disposeBook(nativeRenderingContextAddress);
        }

        nativeRenderingContextAddress = 0;
    }

    public BookInfo getBookInfo() {
        return getBookInfo(nativeRenderingContextAddress);
    }

    public int getNumberOfPages() {
        return mNumPages;
    }

    public int getPositionIndex(PositionMarker positionMarker) {
        return getPositionIndexForPositionMarker(nativeRenderingContextAddress, positionMarker);
    }

    public PositionMarker getPositionMarkerForPositionIndex(int positionIndex) {
        return getPositionMarkerForPositionIndex(nativeRenderingContextAddress, positionIndex);
    }

    public PositionMarker[] getPositionMarkerForStartOfAllPages() {
        return getPositionMarkersForStartOfAllPages(nativeRenderingContextAddress);
    }

    public Toc getToc() {
        String tocJson = getTocEntriesJson(nativeRenderingContextAddress);
        return TocParser.parseTocFromJSONString(tocJson);
    }

    public boolean initialize(FileDataProviderBasedAssetProvider assetProvider, byte[] bookBytes, byte[] collectionData, byte[] styleData, float textSize) {
        nativeRenderingContextAddress = initializeNativeBookReadingContext(assetProvider, bookBytes, collectionData, styleData, textSize);
        // A 0 handle from the native side gives false and leaves the context unusable, so dispose
        // then has nothing to release.
        return nativeRenderingContextAddress != 0;
    }

    public void layoutPages(IntSize pageSize, double minLineHeightMultiplier, float typographySetting) {
        mPageSize = pageSize;
        // The native layout returns the page count, which getNumberOfPages reports; the page size
        // is kept so renderPage can size its bitmap.
        mNumPages = layoutPages(nativeRenderingContextAddress, pageSize.width, pageSize.height, minLineHeightMultiplier, typographySetting);
    }

    public Bitmap renderPage(int pageNumber, int swipeOffset, int swipeSpeed) {
        // layoutPages must have run first, because the bitmap is sized from the page size stored
        // there.
        Assertions.assertTrue(mPageSize != null);

        // A new ARGB_8888 bitmap is made on every call, sized exactly to the laid-out page, for
        // example 1080 by 1920 pixels for such a page size.
        Bitmap pageBitmap = Bitmap.createBitmap(mPageSize.width, mPageSize.height, Bitmap.Config.ARGB_8888);
        long ctx = nativeRenderingContextAddress;
        renderPageIntoBitmap(ctx, pageBitmap, pageNumber, mPageSize.width, mPageSize.height, swipeOffset, swipeSpeed);
        return pageBitmap;
    }
}
