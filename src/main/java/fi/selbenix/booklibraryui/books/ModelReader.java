/*
 * Loads a book model in three steps: the filesystem executor reads the book files through a
 * decrypting data provider, and the background executor builds a ReadingContext and Layouter from
 * them. The main thread then receives a LoadingResult, or null on any failure. Each step hands its
 * output to the next executor, so the callback always runs on the main thread exactly once per
 * startLoadingModel call.
 */
package fi.selbenix.booklibraryui.books;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.concurrent.Executor;

class ModelReader {

    @NonNull
    private final Executor mBackgroundThreadExecutor;
    @NonNull
    private final File mBookContentsDir;
    @NonNull
    private final Executor mFileSystemExecutor;
    @NonNull
    private final DataProcessorProvider mDecryptorProvider;
    @NonNull
    private final Executor mMainThreadExecutor;

    interface LoadingCallbacks {
        void onLoaded(@Nullable LoadingResult result);
    }

    /**
     * Bundles the parsed book info, table of contents and layouter. The layouter also fills the
     * position converter slot.
     */
    static class LoadingResult {

        @NonNull
        private final BookInfo mBookInfo;
        @NonNull
        private final Layouter mLayouter;
        @NonNull
        private final Toc mToc;
        @NonNull
        private final PositionConverter mPositionConverter;

        public LoadingResult(@NonNull BookInfo bookInfo,
                             @NonNull Layouter layouter,
                             @NonNull Toc toc,
                             @NonNull PositionConverter positionConverter) {
            mBookInfo = bookInfo;
            mLayouter = layouter;
            mToc = toc;
            mPositionConverter = positionConverter;
        }

        @NonNull
        public BookInfo getBookInfo() {
            return mBookInfo;
        }

        @NonNull
        public Layouter getLayouter() {
            return mLayouter;
        }

        @NonNull
        public PositionConverter getPositionConverter() {
            return mPositionConverter;
        }

        @NonNull
        public Toc getToc() {
            return mToc;
        }
    }

    public ModelReader(@NonNull File bookContentsDir,
                       @NonNull DataProcessorProvider decryptorProvider,
                       @NonNull Executor mainThreadExecutor,
                       @NonNull Executor fileSystemExecutor,
                       @NonNull Executor backgroundThreadExecutor) {
        mBookContentsDir = bookContentsDir;
        mDecryptorProvider = decryptorProvider;
        mMainThreadExecutor = mainThreadExecutor;
        mFileSystemExecutor = fileSystemExecutor;
        mBackgroundThreadExecutor = backgroundThreadExecutor;
    }

    /**
     * Returns null when any of the three buffers is null or empty, or when
     * ReadingContext.initialize reports failure.
     */
    private ReadingContext initializeReadingContext(
            @NonNull final FileDataProviderBasedAssetProvider assetProvider,
            @Nullable final byte[] bookJson,
            @Nullable final byte[] bookText,
            @Nullable final byte[] bookBitmap,
            final float displayDpi) {
        if (bookJson == null || bookJson.length <= 0 ||
                bookText == null || bookText.length <= 0 ||
                bookBitmap == null || bookBitmap.length <= 0) {
            return null;
        }

        ReadingContext readingContext = new ReadingContext();
        if (!readingContext.initialize(assetProvider, bookJson,
                bookText, bookBitmap, displayDpi)) {
            return null;
        }

        return readingContext;
    }

    /**
     * Every outcome goes through here, so callbacks always run on the main executor; a null result
     * means loading failed.
     */
    private void postLoadingComplete(@Nullable final LoadingResult result, @NonNull final LoadingCallbacks callbacks) {
        mMainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callbacks.onLoaded(result);
            }
        });
    }

    private void postLoadingFailed(@NonNull LoadingCallbacks callbacks) {
        postLoadingComplete(null, callbacks);
    }

    private void postLoadingSucceeded(@NonNull LoadingResult result, @NonNull LoadingCallbacks callbacks) {
        postLoadingComplete(result, callbacks);
    }

    /**
     * Disk reads stay on the filesystem executor, and parsing and layout setup run on the
     * background executor.
     */
    public void startLoadingModel(final float displayDpi, @NonNull final LoadingCallbacks callbacks) {
        mFileSystemExecutor.execute(new Runnable() {
            public void run() {
                final DiskFileDataProvider diskFileDataProvider = new DiskFileDataProvider(mBookContentsDir);
                final FileDataProvider decryptingFileDataProvider =
                        new DecryptingFileDataProvider(diskFileDataProvider, mDecryptorProvider);
                // Assets are read through the same decrypting provider, under the assets prefix.
                final FileDataProviderBasedAssetProvider assetProvider =
                        new FileDataProviderBasedAssetProvider(decryptingFileDataProvider, "assets");
                // The results are not checked here; a missing or empty file makes
                // initializeReadingContext return null.
                final byte[] bookJson = decryptingFileDataProvider.dataForFile("book.book");
                final byte[] bookText = decryptingFileDataProvider.dataForFile("book.text");
                final byte[] bookBitmap = decryptingFileDataProvider.dataForFile("book.bitmap");

                mBackgroundThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ReadingContext readingContext = initializeReadingContext(assetProvider, bookJson, bookText, bookBitmap, displayDpi);
                        if (readingContext == null) {
                            postLoadingFailed(callbacks);
                            return;
                        }

                        // A context without book info or a table of contents counts as a failed
                        // load.
                        BookInfo bookInfo = readingContext.getBookInfo();
                        if (bookInfo == null) {
                            postLoadingFailed(callbacks);
                            return;
                        }

                        Toc toc = readingContext.getToc();
                        if (toc == null) {
                            postLoadingFailed(callbacks);
                            return;
                        }

                        Layouter layouter =
                                new Layouter(readingContext, mMainThreadExecutor, mBackgroundThreadExecutor, displayDpi);
                        // The layouter is passed twice because it also serves as the
                        // PositionConverter.
                        LoadingResult result = new LoadingResult(bookInfo, layouter, toc, layouter);
                        postLoadingSucceeded(result, callbacks);
                    }
                });
            }
        });
    }
}
