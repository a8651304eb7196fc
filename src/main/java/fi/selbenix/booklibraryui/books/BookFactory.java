package fi.selbenix.booklibraryui.books;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.Guid;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * Makes the library's books: a new one in its directory, or one found on disk from the metadata it
 * saved there.
 */
class BookFactory {
    private final IUrlDownloadQueue mUrlDownloadQueue;
    private final Executor mMainThreadExecutor;
    private final Executor mFileSystemExecutor;
    private final Executor mCpuExecutor;
    private final DRMCryptorProvider mEncryptorProvider;
    private final DRMCryptorProvider mDecryptorProvider;

    BookFactory(@NonNull IUrlDownloadQueue urlDownloadQueue,
                @NonNull Executor mainThreadExecutor,
                @NonNull Executor fileSystemExecutor,
                @NonNull Executor cpuExecutor,
                @NonNull DRMCryptorProvider encryptorProvider,
                @NonNull DRMCryptorProvider decryptorProvider) {
        mUrlDownloadQueue = urlDownloadQueue;
        mMainThreadExecutor = mainThreadExecutor;
        mFileSystemExecutor = fileSystemExecutor;
        mCpuExecutor = cpuExecutor;
        mEncryptorProvider = encryptorProvider;
        mDecryptorProvider = decryptorProvider;
    }

    private PerBookFactory perBookFactory(File directory) {
        return new PerBookFactory(directory, mUrlDownloadQueue, mMainThreadExecutor, mFileSystemExecutor,
                mCpuExecutor, mEncryptorProvider, mDecryptorProvider);
    }

    @NonNull
    Book newBook(@NonNull Guid guid, @NonNull File directory) {
        return new Book(new Metadata(directory, guid), perBookFactory(directory));
    }

    /** The book saved in directory with its state on disk, or null when its metadata is missing or unreadable. */
    @Nullable
    Book loadBook(@NonNull File directory) {
        Metadata metadata = Metadata.load(directory);
        if (metadata == null) {
            return null;
        }
        Book book = new Book(metadata, perBookFactory(directory));
        book.loadState();
        return book;
    }
}
