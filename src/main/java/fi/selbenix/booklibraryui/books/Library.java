/*
 * Keeps the in-memory list of books stored under one books directory, with one subdirectory per
 * book named after its guid. startLoadingBooksFromDisk scans that directory on the filesystem
 * executor. Subdirectories that fail to load and stray files are deleted, and persisted reading
 * positions are migrated and loaded. The resulting list is then published on the main thread,
 * where Listener callbacks fire. createBook works only after that hand-over, and mBooks is only
 * changed from main-thread code paths after loading.
 */
package fi.selbenix.booklibraryui.books;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.booklibraryui.controllers.SyncedReadingPositionProvider;
import fi.selbenix.common.Assertions;
import fi.selbenix.common.Guid;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class Library {

    /**
     * Called on the main thread once the books from disk have been added to the library.
     */
    public interface Listener {
        void onLoadedBooksFromDisk();
    }

    @NonNull
    private final File mBooksDirectory;
    @NonNull
    private final File mDeletionTempDirectory;
    @NonNull
    private final Executor mMainThreadExecutor;
    @NonNull
    private final Executor mFileSystemExecutor;
    @NonNull
    private final File mPositionsFile;
    @NonNull
    private final ReadingPositionPersister mPositionPersister;
    @NonNull
    private final BookFactory mBookFactory;
    @NonNull
    private final ArrayList<Book> mBooks;
    @NonNull
    private final ArrayList<Listener> mListeners;
    @NonNull
    private final BookEventBroadcaster mBookEventBroadcaster;
    @NonNull
    private final ReaderUiEventMultiListener mReaderUiEventListeners;
    @Nullable
    private SyncedReadingPositionProvider mSyncedReadingPositionProvider;

    /**
     * Set on the main thread in the same runnable that fills mBooks, so createBook sees it only
     * together with the loaded books.
     */
    private boolean mHasLoadedBooks;
    /**
     * Guards startLoadingBooksFromDisk so the disk scan is scheduled at most once per instance.
     */
    private boolean mHasStartedLoadingBooks;

    public Library(@NonNull File booksDirectory,
                   @NonNull File deletionTempDirectory,
                   @NonNull BookFactory bookFactory,
                   @NonNull Executor mainThreadExecutor,
                   @NonNull Executor fileSystemExecutor,
                   @NonNull BookEventBroadcaster bookEventBroadcaster) {
        mBooksDirectory = booksDirectory;
        mDeletionTempDirectory = deletionTempDirectory;
        mBookFactory = bookFactory;
        mFileSystemExecutor = fileSystemExecutor;
        mMainThreadExecutor = mainThreadExecutor;
        mBookEventBroadcaster = bookEventBroadcaster;
        // The positions file sits directly in the books directory, which is why loadBooks keeps it
        // as the only plain file it does not delete.
        mPositionsFile = new File(booksDirectory, "reading-positions.json");
        mPositionPersister = new ReadingPositionPersister(mPositionsFile, mainThreadExecutor, fileSystemExecutor);
        mBooks = new ArrayList<Book>();
        mListeners = new ArrayList<Listener>();
        mReaderUiEventListeners = new ReaderUiEventMultiListener();
        mHasLoadedBooks = false;
        mHasStartedLoadingBooks = false;
    }

    private void deleteBookDirectoryInBackground(final File bookDir) {
        Helpers.deleteDirectoryInBackground(bookDir, mDeletionTempDirectory, mFileSystemExecutor);
    }

    /**
     * Iterating a snapshot lets a listener add listeners during notification without a
     * ConcurrentModificationException.
     */
    @NonNull
    private List<Listener> getListenersCopy() {
        return new ArrayList<Listener>(mListeners);
    }

    /**
     * Runs on the filesystem executor. Books and positions are fully read before the main-thread
     * runnable publishes them.
     */
    private void loadBooksFromDisk() {
        final List<Book> books = loadBooks(mBooksDirectory);
        loadPersistedPositions(books);
        mMainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mHasLoadedBooks = true;
                // Nothing can have been added earlier, since createBook refuses to run until
                // mHasLoadedBooks is set in this same runnable.
                Assertions.assertTrue(mBooks.isEmpty());
                mBooks.addAll(books);
                postOnLoadedBooksFromDisk();
            }
        });
    }

    @NonNull
    private List<Book> loadBooks(@NonNull File booksDirectory) {
        List<Book> books = new ArrayList<Book>();

        // listFiles returns null when the directory is missing or cannot be read, which yields an
        // empty book list.
        File[] bookDirectories = booksDirectory.listFiles();
        if (bookDirectories != null) {
            ArrayList<File> allowedFiles = new ArrayList<File>();
            allowedFiles.add(mPositionsFile);

            for (File bookDir : bookDirectories) {
                if (bookDir.isDirectory()) {
                    // A null result means the directory could not be loaded as a book, so it is
                    // removed in the background.
                    Book book = mBookFactory.loadBook(bookDir);
                    if (book != null) {
                        books.add(book);
                    } else {
                        Log.warn("Error loading book from disk, deleting: " + bookDir.getAbsolutePath());
                        deleteBookDirectoryInBackground(bookDir);
                    }
                } else {
                    // Compared with File.equals, which matches paths; the listed children share
                    // booksDirectory as parent, as mPositionsFile does. Any other plain file is
                    // deleted right away on this thread.
                    if (!allowedFiles.contains(bookDir)) {
                        Log.warn("Unknown file, deleting: " + bookDir.getAbsolutePath() +
                                ": " + bookDir.length());
                        bookDir.delete();
                    }
                }
            }
        }

        return books;
    }

    /**
     * Must run off the main thread, as asserted. Each book's legacy position file is expected at
     * <guid dir>/reading-position.json.
     */
    private void loadPersistedPositions(List<Book> books) {
        Assertions.assertNotMainThread();

        ArrayList<ReadingPositionPersister.BookInfo> bookInfoList =
                new ArrayList<ReadingPositionPersister.BookInfo>();
        for (Book book : books) {
            Guid guid = book.getGuid();
            File file = new File(pathForGuid(book.getGuid()), "reading-position.json");
            bookInfoList.add(new ReadingPositionPersister.BookInfo(guid, file));
        }

        // Runs on the filesystem thread, so migration and loading finish before the books
        // are handed over to the main thread.
        mPositionPersister.migrateReadingPositionsIfNeeded(bookInfoList);
        mPositionPersister.loadPositions();
    }

    private void postOnLoadedBooksFromDisk() {
        for (Listener listener : getListenersCopy()) {
            listener.onLoadedBooksFromDisk();
        }
    }

    /**
     * A listener already registered is ignored, so each one is notified at most once per event.
     */
    public void addListener(@NonNull Listener listener) {
        if (mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
    }

    public void addReadingUiEventListener(@NonNull ReaderUiEventListener listener) {
        mReaderUiEventListeners.addListener(listener);
    }

    public void closeBookIfOpen() {
        mBookEventBroadcaster.sendCloseBook();
    }

    /**
     * Returns null in three cases: loading has not finished, a book with this guid is already in
     * the list, or its directory neither exists nor can be created.
     */
    @Nullable
    public Book createBook(@NonNull Guid guid) {
        if (!mHasLoadedBooks) {
            Log.error("Cannot create books before has loaded books from disk");
            return null;
        }

        if (getBook(guid) != null) {
            Log.error("Book with guid '" + guid + "' exists already.");
            return null;
        }

        File directory = pathForGuid(guid);
        // True when the directory already exists or mkdirs succeeds. An existing directory with no
        // book in memory is reused as is.
        final boolean directoryExistsOrHasBeenCreated = (!directory.exists() && !directory.mkdirs()) ?
                false :
                true;
        if (!directoryExistsOrHasBeenCreated) {
            return null;
        }

        Book book = mBookFactory.newBook(guid, directory);
        mBooks.add(book);

        return book;
    }

    /**
     * The book must belong to this library. It is closed in the reader first, then any loading is
     * stopped. Its directory deletion is scheduled, and it is invalidated before leaving the list.
     */
    public void deleteBook(@NonNull Book book) {
        Assertions.assertTrue(mBooks.contains(book));

        mBookEventBroadcaster.sendCloseBook(book.getGuid());
        if (book.getLoadingState() != null) {
            book.stopLoading();
        }
        deleteBookDirectoryInBackground(pathForGuid(book.getGuid()));
        book.invalidate();
        mBooks.remove(book);
    }

    /**
     * Linear search by guid equality. Returns null when no book matches.
     */
    @Nullable
    public Book getBook(Guid guid) {
        for (Book b : mBooks) {
            if (b.getGuid().equals(guid)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Returns a copy, so callers can iterate while books are created or deleted.
     */
    @NonNull
    public List<Book> getBooks() {
        return new ArrayList<Book>(mBooks);
    }

    @NonNull
    public ReaderUiEventListener getReaderUiEventListener() {
        return mReaderUiEventListeners;
    }

    @NonNull
    public ReadingPositionPersister getReadingPositionPersister() {
        return mPositionPersister;
    }

    public boolean hasLoadedBooksFromDisk() {
        return mHasLoadedBooks;
    }

    /**
     * Only builds the path; it neither checks nor creates the directory.
     */
    public File pathForGuid(Guid guid) {
        return new File(mBooksDirectory, guid.toString());
    }

    public void readingPositionForBook(@NonNull Guid bookGuid,
                                       @NonNull ReadStoredPositionCallback callback) {
        mPositionPersister.readStoredPosition(bookGuid, null, callback);
    }

    public void readingPositionsForBook(@NonNull List<Guid> bookGuids,
                                        @NonNull ReadStoredPositionsCallback callback) {
        mPositionPersister.readStoredPositions(bookGuids, callback);
    }

    public void removeReadingUiEventListener(@NonNull ReaderUiEventListener listener) {
        mReaderUiEventListeners.removeListener(listener);
    }

    public void setAnalyticsExtraAttributes(@Nullable Map<String, Object> extraAttributes) {
        mReaderUiEventListeners.setAnalyticsExtraAttributes(extraAttributes);
    }

    public void setSyncedReadingPositionProvider(
            @Nullable SyncedReadingPositionProvider syncedReadingPositionProvider) {
        mSyncedReadingPositionProvider = syncedReadingPositionProvider;
    }

    /**
     * Idempotent: later calls do nothing, whether or not the first load has finished.
     */
    public void startLoadingBooksFromDisk() {
        if (mHasStartedLoadingBooks) {
            return;
        }

        mHasStartedLoadingBooks = true;
        mFileSystemExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadBooksFromDisk();
            }
        });
    }

    @Nullable
    public SyncedReadingPositionProvider syncedReadingPositionProvider() {
        return mSyncedReadingPositionProvider;
    }
}
