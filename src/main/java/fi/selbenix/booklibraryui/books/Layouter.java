/*
 * Runs every ReadingContext call on a background executor and delivers each result to its callback
 * on the main executor, both wrapped in CancelableExecutor. layoutBook returns a PagedViewLayout
 * that renders page bitmaps through this object, and the two position methods convert between
 * PositionMarker and index the same way. destroy disposes the context and cancels both executors;
 * finalize calls it while the context is still set.
 */
package fi.selbenix.booklibraryui.books;

import android.graphics.Bitmap;

import fi.selbenix.common.CancelableExecutor;
import fi.selbenix.common.Log;

import java.util.concurrent.Executor;

class Layouter implements PagedViewLayout.PageBitmapProvider, PositionConverter {

    interface Callback {
        void onBookLayout(PagedViewLayout pagedViewLayout);
    }

    /**
     * Fixed at construction and passed to every layoutPages call, while size and font scale come
     * from each spec.
     */
    private final float mPointSize;
    private ReadingContext mReadingContext;
    private CancelableExecutor mMainThreadExecutor;
    private CancelableExecutor mBackgroundThreadExecutor;

    public Layouter(ReadingContext readingContext, Executor mainThreadExecutor, Executor backgroundThreadExecutor, float pointSize) {
        mReadingContext = readingContext;
        mMainThreadExecutor = new CancelableExecutor(mainThreadExecutor);
        mBackgroundThreadExecutor = new CancelableExecutor(backgroundThreadExecutor);
        mPointSize = pointSize;
    }

    private Bitmap bitmapForPage(int page, Theme theme) {
        return mReadingContext.renderPage(page, theme.getTextColor(), theme.getPageColor());
    }

    public void destroy() {
        // Disposal and nulling of mReadingContext happen inside a background task; the main
        // executor is cancelled right away on the calling thread.
        mBackgroundThreadExecutor.execute(() -> {
            mReadingContext.dispose();
            mReadingContext = null;
            mBackgroundThreadExecutor.cancel();
        });
        mMainThreadExecutor.cancel();
    }

    @Override
    public void finalize() throws Throwable {
        try {
            // mReadingContext is cleared only inside destroy's task, so non-null means that task
            // has not run; super.finalize still runs if destroy throws.
            if (mReadingContext != null) {
                Log.error("Call destroy() when disposing Layouter objects to immediately release resources.");
                destroy();
            }


        } finally {
            super.finalize();
        }
    }

    public void layoutBook(BookLayoutSpec bookLayoutSpec, Callback callback) {
        mBackgroundThreadExecutor.execute(() -> {
            mReadingContext.layoutPages(bookLayoutSpec.getLayoutSize(), bookLayoutSpec.getFontScale(), mPointSize);
            int numPages = mReadingContext.getNumberOfPages();
            PositionMarker[] startPositionMarkers = mReadingContext.getPositionMarkerForStartOfAllPages();
            // Passing this lets the layout fetch page bitmaps through renderBitmap.
            PagedViewLayout pagedViewLayout = new PagedViewLayout(this, startPositionMarkers, numPages, bookLayoutSpec.getLayoutSize());
            mMainThreadExecutor.execute(
                    () -> callback.onBookLayout(pagedViewLayout)
            );

        });

    }

    @Override
    public void positionIndexForPositionMarker(PositionMarker positionMarker, PositionIndexCallback callback) {
        // One background lookup, then the result reaches the callback through the main executor
        // rather than as a return value.
        mBackgroundThreadExecutor.execute(() -> {
            int posIndex = mReadingContext.getPositionIndex(positionMarker);
            mMainThreadExecutor.execute(
                    () -> callback.onConvertedToPositionIndex(posIndex));

        });

    }

    @Override
    public void positionMarkerForPositionIndex(int positionIndex, PositionMarkerCallback callback) {
        mBackgroundThreadExecutor.execute(() -> {
            PositionMarker positionMarker = mReadingContext.getPositionMarkerForPositionIndex(positionIndex);
            mMainThreadExecutor.execute(
                    () -> callback.onConvertedToPositionMarker(positionMarker));
        });

    }

    @Override
    public void renderBitmap(int pageIndex, int width, int height, Theme theme, PagedViewLayout.PageBitmapProvider.Callback callback) {
        mBackgroundThreadExecutor.execute(() -> {
            // bitmapForPage renders with the theme's text and page colors.
            Bitmap bitmap = bitmapForPage(pageIndex, theme);
            mMainThreadExecutor.execute(() -> {
                callback.onBitmapRendered(bitmap);
            });
        });
    }
}
