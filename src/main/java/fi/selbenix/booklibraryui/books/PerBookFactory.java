package fi.selbenix.booklibraryui.books;

import androidx.annotation.NonNull;

import fi.selbenix.common.interfaces.IUrlDownloadQueue;

import java.io.File;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * Makes the loader and the model reader of one book, over the book's directory: the archive is
 * downloaded to archive.tar and extracted to contents/.
 */
class PerBookFactory {
    private final File mBookDirectory;
    private final IUrlDownloadQueue mUrlDownloadQueue;
    private final Executor mMainThreadExecutor;
    private final Executor mFileSystemExecutor;
    private final Executor mCpuExecutor;
    private final DRMCryptorProvider mEncryptorProvider;
    private final DRMCryptorProvider mDecryptorProvider;

    PerBookFactory(@NonNull File bookDirectory,
                   @NonNull IUrlDownloadQueue urlDownloadQueue,
                   @NonNull Executor mainThreadExecutor,
                   @NonNull Executor fileSystemExecutor,
                   @NonNull Executor cpuExecutor,
                   @NonNull DRMCryptorProvider encryptorProvider,
                   @NonNull DRMCryptorProvider decryptorProvider) {
        mBookDirectory = bookDirectory;
        mUrlDownloadQueue = urlDownloadQueue;
        mMainThreadExecutor = mainThreadExecutor;
        mFileSystemExecutor = fileSystemExecutor;
        mCpuExecutor = cpuExecutor;
        mEncryptorProvider = encryptorProvider;
        mDecryptorProvider = decryptorProvider;
    }

    private File contentsDirectory() {
        return new File(mBookDirectory, "contents");
    }

    Loader newLoader() {
        return new Loader(new File(mBookDirectory, "archive.tar"), contentsDirectory(), mUrlDownloadQueue,
                mEncryptorProvider, mMainThreadExecutor, mFileSystemExecutor);
    }

    /** Reads the files extracted from the archive at archiveUrl, decrypting them with that URL's key. */
    ModelReader newModelReader(@NonNull URL archiveUrl) {
        return new ModelReader(contentsDirectory(), mDecryptorProvider.provider(archiveUrl),
                mMainThreadExecutor, mFileSystemExecutor, mCpuExecutor);
    }
}
