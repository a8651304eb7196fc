/*
 * Runs manifest-driven file downloads under a base directory: it keeps a persistent manifest
 * registry, builds a chain of download factories, and starts Download objects either from an
 * in-memory manifest or from a manifest fetched by URL. Every file request goes through the outer
 * deduplicating factory, which wraps a disk-checking factory, which wraps resumable per-file
 * downloads whose partial data is stored by checksum. Outstanding downloads are tracked by random
 * tokens, and when the last one completes a delayed job empties the temp and partial-download
 * folders unless a new download has started meanwhile. Both constructors must set the base
 * directory, the registry and the folders before the downloaders are built, because the factories
 * capture them.
 */
package fi.selbenix.richiefetch;

import androidx.annotation.NonNull;

import fi.selbenix.ads.interfaces.IAppdataNetworking;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.async.RunnableHandlerQueue;
import fi.selbenix.common.files.AtomicFileDataStore;
import fi.selbenix.common.files.RelativePathFactory;
import fi.selbenix.common.interfaces.RunnableQueue;
import fi.selbenix.richiefetch.download.DeduplicationDownloader;
import fi.selbenix.richiefetch.download.DiskCheckingFileDownloadFactory;
import fi.selbenix.richiefetch.download.Download;
import fi.selbenix.richiefetch.download.DownloadSession;
import fi.selbenix.richiefetch.download.FileDownloadFactory;
import fi.selbenix.richiefetch.download.IFileDownload;
import fi.selbenix.richiefetch.download.IFileDownloadFactory;
import fi.selbenix.richiefetch.download.IManifestFileDownloadFactory;
import fi.selbenix.richiefetch.download.ManifestDelegateProvider;
import fi.selbenix.richiefetch.download.ManifestDownload;
import fi.selbenix.richiefetch.download.ManifestFileDownload;
import fi.selbenix.richiefetch.download.ManifestProvider;
import fi.selbenix.richiefetch.manifest.Manifest;
import fi.selbenix.richiefetch.manifest.ManifestRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Fetch {

    /**
     * Tokens of downloads that have started but not yet completed; whether this list is empty
     * decides if the delayed cleanup runs.
     */
    private final List<UUID> mDownloadTokens;

    private final File           mBaseDir;
    private final IAppdataNetworking mAppdataNetworking;
    /**
     * Assigned in initRegistry; shared by the disk-checking factory and by manifest registration
     * in startDownloadingManifest.
     */
    private       ManifestRegistry   mRegistry;

    /**
     * The default constructor makes a single-thread executor, so its file system tasks run one at
     * a time in submission order.
     */
    private final Executor mFileSystemExecutor;
    private final RunnableQueue mCallbackQueue;
    private final RunnableQueue mBackgroundQueue;
    private final RunnableQueue mCleanUpQueue;

    /**
     * Set only by the injecting constructor; while null, getFileDownloadFactory builds a new
     * FileDownloadFactory on each call.
     */
    private IFileDownloadFactory mFileDownloadFactory;

    private final File mTempDir;

    /**
     * Set by initFolders; handed to the deduplicator and never emptied by the cleanup here.
     */
    private File mDownloadedFilesDir;
    /**
     * Set by initFolders; holds resumable partial files named by checksum and is emptied by the
     * delayed cleanup.
     */
    private File mPartialDownloadDir;

    /**
     * Outermost factory, built in initDownloaders and given to every DownloadSession.
     */
    private IManifestFileDownloadFactory mDeduplicationDownloader;

    /**
     * Creates its own single-thread file executor and three new handler queues, and leaves
     * mFileDownloadFactory null so the default factory is used.
     */
    public Fetch(@NonNull File baseDir, @NonNull File tempDir, @NonNull IAppdataNetworking appdataNetworking) {
        mDownloadTokens = new ArrayList<>();

        mBaseDir = baseDir;
        mTempDir = tempDir;

        // initRegistry reads mBaseDir, so it has to run after the assignment above.
        initRegistry();

        mAppdataNetworking = appdataNetworking;
        mFileSystemExecutor = Executors.newSingleThreadExecutor();

        mCallbackQueue = new RunnableHandlerQueue().newQueue();
        mBackgroundQueue = new RunnableHandlerQueue().newQueue();
        mCleanUpQueue = new RunnableHandlerQueue().newQueue();

        // Must precede initDownloaders, which calls getAbsolutePath on mDownloadedFilesDir.
        initFolders();

        initDownloaders();
    }

    /**
     * @param baseDir - The directory to use for all Fetch files
     * @param tempDir - The directory to use for fetch temporary files
     * @param appdataNetworking - IAppdataNetworking implementation
     * @param fileSystemExecutor - Executor on which to operate for file system operations
     * @param callbackQueue - queue on which callbacks will be posted
     * @param backgroundQueue - the queue on which to run background operations
     * @param cleanUpQueue - queue on which to run cleanup tasks
     * @param fileDownloadFactory - Injects the FileDownload factory
     */
    public Fetch(@NonNull File baseDir,
                 @NonNull File tempDir,
                 @NonNull IAppdataNetworking appdataNetworking,
                 @NonNull Executor fileSystemExecutor,
                 @NonNull RunnableQueue callbackQueue,
                 @NonNull RunnableQueue backgroundQueue,
                 @NonNull RunnableQueue cleanUpQueue,
                 @NonNull IFileDownloadFactory fileDownloadFactory) {
        mDownloadTokens = new ArrayList<>();

        mBaseDir = baseDir;
        mTempDir = tempDir;

        initRegistry();

        mAppdataNetworking = appdataNetworking;
        mFileSystemExecutor = fileSystemExecutor;

        mCallbackQueue = callbackQueue;
        mBackgroundQueue = backgroundQueue;
        mCleanUpQueue = cleanUpQueue;

        // Assigned before initDownloaders so the chain is built on the injected factory.
        mFileDownloadFactory = fileDownloadFactory;

        initFolders();

        initDownloaders();
    }

    /**
     * Deletes each direct child of the folder, recursing into subdirectories through
     * Helpers.deleteDirectory; a failed deletion is logged and the loop goes on, and a path that
     * is not a directory is left alone.
     */
    private static void deleteFolderContent(File folder) {
        if (folder.isDirectory()) {
            File[] children = folder.listFiles();

            for (File child : children) {
                boolean result;
                if (child.isDirectory()) {
                    result = Helpers.deleteDirectory(child);
                } else {
                    result = child.delete();
                }

                if (!result) {
                    Log.error("error deleting : " + child.getAbsolutePath());
                }
            }
        }
    }

    private IFileDownloadFactory getFileDownloadFactory() {
        // Without an injected factory, each call returns a fresh instance built from the
        // networking object and the background queue.
        return (mFileDownloadFactory != null) ? mFileDownloadFactory : new FileDownloadFactory(mAppdataNetworking, mBackgroundQueue);
    }

    /**
     * The innermost factory makes a ManifestFileDownload with partial data under
     * mPartialDownloadDir; DiskCheckingFileDownloadFactory wraps it with the registry,
     * DeduplicationDownloader wraps that with the downloaded-files directory, and the stored outer
     * factory wraps the deduplicator in another ManifestFileDownload that writes to a random temp
     * path.
     */
    private void initDownloaders() {
        final IFileDownloadFactory fileDownloadFactory = getFileDownloadFactory();

        IManifestFileDownloadFactory fetchFileDownloadFactory = new IManifestFileDownloadFactory() {
            @Override
            public ManifestFileDownload getFileDownload(final String url,
                                                        String checksum,
                                                        final long uncompressedFileSize,
                                                        final String destinationFolderPath,
                                                        final boolean skipVerification) {
                // The partial file is named by checksum, so two requests with checksum "abc" both
                // use PartiallyDownloadedFiles/abc under the base directory.
                final File partialDownloadPath = new File(mPartialDownloadDir, checksum);

                ManifestFileDownload.DownloadFactory downloadFactory = new ManifestFileDownload.DownloadFactory() {
                    @Override
                    public IFileDownload get() {
                        // The IFileDownload is created only when ManifestFileDownload asks the
                        // factory for it, not when getFileDownload is called.
                        return fileDownloadFactory.getFileDownload(url, destinationFolderPath, skipVerification);
                    }
                };

                return new ManifestFileDownload(destinationFolderPath,
                        partialDownloadPath.getAbsolutePath(),
                        uncompressedFileSize,
                        downloadFactory,
                        mFileSystemExecutor,
                        mCallbackQueue);
            }

        };

        DiskCheckingFileDownloadFactory diskCheckingFileDownloadFactory = new DiskCheckingFileDownloadFactory(fetchFileDownloadFactory, mRegistry, mFileSystemExecutor, mCallbackQueue);

        final DeduplicationDownloader deduplicationDownloader = new DeduplicationDownloader(diskCheckingFileDownloadFactory, mDownloadedFilesDir.getAbsolutePath(), mFileSystemExecutor, mCallbackQueue);

        mDeduplicationDownloader = new IManifestFileDownloadFactory() {
            @Override
            public ManifestFileDownload getFileDownload(final String url,
                                                        final String checksum,
                                                        final long uncompressedFileSize,
                                                        final String destinationFolderPath,
                                                        final boolean skipVerification) {
                ManifestFileDownload.DownloadFactory downloadFactory = new ManifestFileDownload.DownloadFactory() {
                    @Override
                    public IFileDownload get() {
                        return deduplicationDownloader.getFileDownload(url, checksum, uncompressedFileSize, destinationFolderPath, skipVerification);
                    }
                };

                // A fresh UUID per request gives each outer download its own temp file, even for
                // the same destination.
                final File downloadTempPath = new File(mTempDir, UUID.randomUUID().toString());

                return new ManifestFileDownload(destinationFolderPath,
                        downloadTempPath.getAbsolutePath(),
                        uncompressedFileSize,
                        downloadFactory,
                        mFileSystemExecutor,
                        mCallbackQueue);
            }
        };
    }

    private void initFolders() {
        mDownloadedFilesDir = new File(mBaseDir, "DownloadedFiles");
        mPartialDownloadDir = new File(mBaseDir, "PartiallyDownloadedFiles");

    }

    /**
     * The registry is stored in Registry.store inside mBaseDir and builds its paths relative to
     * mBaseDir.
     */
    private void initRegistry() {
        // creation of Registry

        AtomicFileDataStore registryDataStore = new AtomicFileDataStore(new File(mBaseDir, "Registry.store"));
        RelativePathFactory pathFactory = new RelativePathFactory(mBaseDir.getAbsolutePath());
        mRegistry = new ManifestRegistry(registryDataStore, pathFactory);
    }

    /**
     * Runs from each Download's complete handler. Once the last token is removed, cleanup is
     * scheduled 10 * 60 * 1000 = 600000 ms (ten minutes) later on the cleanup queue, and the
     * deletion itself is handed to the file system executor.
     */
    private void onCompleteDownload(UUID token) {
        mDownloadTokens.remove(token);

        if (mDownloadTokens.isEmpty()) {
            mCleanUpQueue.postDelayed(10 * 60 * 1000, new Runnable() {
                @Override
                public void run() {
                    mFileSystemExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A download started during the delay has added a token, so the
                            // folders are kept and cleanup waits for that download's own
                            // completion.
                            if (!mDownloadTokens.isEmpty()) {
                                return;
                            }
                            deleteFolderContent(mTempDir);
                            deleteFolderContent(mPartialDownloadDir);
                        }
                    });
                }
            });
        }
    }

    /**
     * Every public start path ends here; the returned Download has already been started with the
     * delegate.
     */
    private Download startDownload(ManifestProvider manifestProvider,
                                   String filesDestinationFolder,
                                   Download.DownloadDelegate downloadDelegate,
                                   boolean skipVerification) {
        DownloadSession downloadSession = new DownloadSession(mDeduplicationDownloader, filesDestinationFolder, skipVerification);
        final UUID token = UUID.randomUUID();
        // Added before start(), so even a completion reported from within start() finds the token
        // to remove.
        mDownloadTokens.add(token);

        Download download = new Download(manifestProvider, downloadSession, new Download.CompleteHandler() {
            @Override
            public void onComplete() {
                onCompleteDownload(token);
            }
        });

        download.start(downloadDelegate);

        return download;
    }

    /**
     * The provider registers the given manifest as ephemeral for the destination folder and
     * completes at once with isCompleted true; if cancel was called first, start returns without
     * registering or invoking the completion.
     */
    public Download startDownloadingManifest(@NonNull final Manifest manifest,
                                             @NonNull final String filesDestinationFolderPath,
                                             @NonNull final Download.DownloadDelegate downloadDelegate,
                                             final boolean skipVerification) {
        ManifestDelegateProvider.Delegate manifestProviderDelegate = new ManifestDelegateProvider.Delegate() {
            private boolean cancelled = false;

            @Override
            public void start(ManifestProvider.Completion completion) {
                if (cancelled) {
                    return;
                }

                mRegistry.registerEphemeralManifest(manifest, filesDestinationFolderPath);

                completion.onComplete(manifest, true);
            }

            @Override
            public void cancel() {
                cancelled = true;
            }
        };

        ManifestProvider manifestProvider = new ManifestDelegateProvider(manifestProviderDelegate);

        return startDownload(manifestProvider, filesDestinationFolderPath, downloadDelegate, skipVerification);
    }

    public Download startDownloadingManifest(@NonNull final Manifest manifest,
                                             @NonNull final String filesDestinationFolderPath,
                                             @NonNull final Download.DownloadDelegate downloadDelegate) {
        // Same as the four-argument overload with verification on.
        return startDownloadingManifest(manifest, filesDestinationFolderPath, downloadDelegate, false);
    }

    /**
     * Fetches the manifest from the URL into a random temp path and, once it completes, registers
     * it from manifestFilePath before the file downloads proceed. Returns null, without adding a
     * token, when the factory yields no IFileDownload.
     */
    public Download startDownloadingManifest(@NonNull final String manifestUrl,
                                             @NonNull final String manifestFilePath,
                                             @NonNull final String filesDestinationFolderPath,
                                             @NonNull final Download.DownloadDelegate downloadDelegate,
                                             final boolean skipVerification) {

        final String downloadTempPath = new File(mTempDir, UUID.randomUUID().toString()).getAbsolutePath();

        IFileDownloadFactory fileDownloadFactory = getFileDownloadFactory();
        IFileDownload fileDownload = fileDownloadFactory.getFileDownload(manifestUrl, downloadTempPath, skipVerification);
        if (fileDownload == null) {
            return null;
        }

        final ManifestDownload manifestDownload = new ManifestDownload(fileDownload,
                manifestUrl,
                manifestFilePath,
                mFileSystemExecutor,
                mCallbackQueue);

        return startDownload(new ManifestProvider() {
            @Override
            public void start(final Completion completion) {
                manifestDownload.start(new ManifestDownload.Completion() {
                    @Override
                    public void onComplete(final Manifest manifest, final boolean isCompleted) {
                        if (isCompleted) {
                            // Only a completed manifest is registered; the completion is forwarded
                            // in both cases with the same flag.
                            mRegistry.registerManifestFromPath(manifestFilePath, filesDestinationFolderPath);
                        }
                        completion.onComplete(manifest, isCompleted);
                    }
                });

            }

            @Override
            public void cancel() {
                // Cancelling the provider cancels the manifest file download itself.
                manifestDownload.cancel();
            }
        }, filesDestinationFolderPath, downloadDelegate, skipVerification);
    }

    public Download startDownloadingManifest(@NonNull final String manifestUrl,
                                             @NonNull final String manifestFilePath,
                                             @NonNull final String filesDestinationFolderPath,
                                             @NonNull final Download.DownloadDelegate downloadDelegate) {
        // Same as the five-argument overload with verification on.
        return startDownloadingManifest(manifestUrl, manifestFilePath, filesDestinationFolderPath, downloadDelegate, false);
    }
}
