package fi.selbenix.common.richiefetch;

import fi.selbenix.common.ExecutorPool;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.async.RunnableHandlerQueue;
import fi.selbenix.common.files.AtomicFileDataStore;
import fi.selbenix.common.files.RelativePathFactory;
import fi.selbenix.common.interfaces.AppdataNetworking;
import fi.selbenix.common.interfaces.RunnableQueue;
import fi.selbenix.common.richiefetch.download.DeduplicationDownloader;
import fi.selbenix.common.richiefetch.download.DiskCheckingFileDownloadFactory;
import fi.selbenix.common.richiefetch.download.Download;
import fi.selbenix.common.richiefetch.download.DownloadSession;
import fi.selbenix.common.richiefetch.download.FileDownloadFactory;
import fi.selbenix.common.richiefetch.download.IFileDownload;
import fi.selbenix.common.richiefetch.download.IFileDownloadFactory;
import fi.selbenix.common.richiefetch.download.IManifestFileDownloadFactory;
import fi.selbenix.common.richiefetch.download.ManifestDelegateProvider;
import fi.selbenix.common.richiefetch.download.ManifestDownload;
import fi.selbenix.common.richiefetch.download.ManifestFileDownload;
import fi.selbenix.common.richiefetch.download.ManifestProvider;
import fi.selbenix.common.richiefetch.manifest.Manifest;
import fi.selbenix.common.richiefetch.manifest.ManifestRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * Class for managing Fetch downloads.
 */
public class Fetch
{
    /**
     * Root for the registry store and the DownloadedFiles and PartiallyDownloadedFiles folders.
     * The registry is built from it in the constructor, so it must be set before initRegistry
     * runs.
     */
    final private File mBaseDir;

    private ManifestRegistry mRegistry;
    final private AppdataNetworking mAppdataNetworking;

    final private RunnableQueue mCallbackQueue;
    final private RunnableQueue mBackgroundQueue;
    final private RunnableQueue mCleanUpQueue;

    /**
     * Holds one token for each download in flight. Cleanup of the temp and partial folders is
     * scheduled only when this list becomes empty.
     */
    final private List<UUID> mDownloadTokens = new ArrayList<>();

    final private File mTempDir;
    private File mPartialDownloadDir;
    private File mDownloadedFilesDir;

    private IFileDownloadFactory mFileDownloadFactory;

    final private Executor mFileSystemExecutor;

    /**
     * The outermost layer of the download chain. It is built once in initDownloaders and shared by
     * every DownloadSession.
     */
    private IManifestFileDownloadFactory mDeduplicationDownloader;


    /**
     * Starts the download process for a manifest that already exists in memory.
     * @param manifest The manifest JSON, parsed.
     * @param filesDestinationFolderPath The path of the output destination for your files.
     * @param delegate The delegate to be called after the whole download completes, not when levels of manifest download completes.
     * @return the Download object for the entire handling of the download process. This object will maintain references to all it's resources.
     */
    public Download startDownloadingManifest(final Manifest manifest, final String filesDestinationFolderPath, final Download.DownloadDelegate delegate)
    {
        // Defaults useCache to false.
        return startDownloadingManifest(manifest, filesDestinationFolderPath, delegate, false);
    }

    /**
     * Starts the download process for a manifest that already exists in memory.
     *
     * @param manifest                   The manifest JSON, parsed.
     * @param filesDestinationFolderPath The path of the output destination for your files.
     * @param delegate                   The delegate to be called after the whole download completes, not when levels of manifest download completes.
     * @param useCache                   Use file caching for manifest. See {@link #startDownloadingManifest(String, String, String, Download.DownloadDelegate, boolean)} for details
     * @return the Download object for the entire handling of the download process. This object will maintain references to all it's resources.
     */
    public Download startDownloadingManifest(final Manifest manifest, final String filesDestinationFolderPath, final Download.DownloadDelegate delegate, boolean useCache)
    {
        // The manifest is already parsed, so this provider has nothing to fetch. A cancel only
        // stops a later start from reporting the manifest.
        final ManifestDelegateProvider manifestProvider = new ManifestDelegateProvider(new ManifestDelegateProvider.Delegate()
        {

            //ManifestDelegateProvider delegate implementation
            // Simple pass through implementation.

            private boolean mCancelled = false;

            @Override
            public void cancel()
            {
                mCancelled = true;
            }

            @Override
            public void start(ManifestProvider.Completion completion)
            {
                // Once cancelled, completion is never called, so the session never receives a
                // manifest.
                if (mCancelled)
                {
                    return;
                }

                // The manifest is registered against the destination folder before completion
                // runs. This lets the disk-checking layer find files that belong to registered
                // manifests.
                mRegistry.registerEphemeralManifest(manifest, filesDestinationFolderPath);
                // Passes true for the created flag, the same value the URL path passes after it
                // writes a new manifest file.
                completion.onComplete(manifest, true);
            }
        });
        return startDownload(manifestProvider, filesDestinationFolderPath, delegate, useCache);
    }


    /**
     * Starts the download process for a manifest by first downloading it from a given URL.
     *
     * @param manifestUrl                the URL of the manifest JSON.
     * @param manifestFilePath           the path of the destination for incoming manifest JSON.
     * @param filesDestinationFolderPath the path of the output destination for your files.
     * @param delegate                   the delegate to be called when the your manifest download completes or fails, and subsequently to be called for all underlying files.
     * @return the Download object for the entire handling of the download process. This object will maintain references to all it's resources.
     */
    public Download startDownloadingManifest(final String manifestUrl, final String manifestFilePath, final String filesDestinationFolderPath, final Download.DownloadDelegate delegate)
    {
        // Defaults useCache to false.
        return startDownloadingManifest(manifestUrl, manifestFilePath, filesDestinationFolderPath, delegate, false);
    }

    /**
     * Initializes Fetch. No downloads can be completed without the Fetch object.
     *
     * @param baseDirectory      directory where you want Richie to keep any temp and working files.
     * @param temporaryDirectory directory where you want Richie to keep temporary downloaded files.
     * @param networking         AppdataNetworking object used to build the networking request from.
     * @param fileSystemExecutor the executor used for handling all file system operations by this class.
     * @param callbackQueue      queue on which backgrounded tasks return their results (and DownloadDelegate is notified)
     * @param backgroundQueue    queue on which the backgrounded tasks run.
     * @param cleanUpQueue       queue for cleaning up of temporary files.
     * @param customDownloads    optional object for overriding primary download interface. If null, the networking is used instead.
     */
    public Fetch(File baseDirectory, File temporaryDirectory, AppdataNetworking networking, Executor fileSystemExecutor, RunnableQueue callbackQueue, RunnableQueue backgroundQueue, RunnableQueue cleanUpQueue, IFileDownloadFactory customDownloads)
    {
        mBaseDir = baseDirectory;

        mTempDir = temporaryDirectory;

        // initRegistry reads mBaseDir, so this call must come after mBaseDir is assigned.
        initRegistry();

        mAppdataNetworking = networking;

        mFileSystemExecutor = fileSystemExecutor;

        mCallbackQueue = callbackQueue;
        mBackgroundQueue = backgroundQueue;
        mCleanUpQueue = cleanUpQueue;

        // This may be null. getFileDownloadFactory then falls back to a network factory built from
        // the networking object.
        mFileDownloadFactory = customDownloads;

        // initFolders must run before initDownloaders. initDownloaders reads mDownloadedFilesDir
        // directly, and its lambdas read mPartialDownloadDir.
        initFolders();
        initDownloaders();
    }

    /**
     * Initializes Fetch. No downloads can be completed without the Fetch object.
     *
     * @param baseDirectory      directory where you want Richie to keep any temp and working files.
     * @param temporaryDirectory directory where you want Richie to keep temporary downloaded files.
     * @param networking         AppdataNetworking object used to build the networking request from.
     */
    public Fetch(File baseDirectory, File temporaryDirectory, AppdataNetworking networking)
    {
        mBaseDir = baseDirectory;
        mTempDir = temporaryDirectory;

        initRegistry();

        mAppdataNetworking = networking;

        // Without injected executors and queues, the shared file system executor and new handler
        // queues are used.
        mFileSystemExecutor = ExecutorPool.INSTANCE.getFsExecutor();
        mCallbackQueue = new RunnableHandlerQueue().newQueue();
        mBackgroundQueue = new RunnableHandlerQueue().newQueue();

        mCleanUpQueue = new RunnableHandlerQueue().newQueue();

        initFolders();
        initDownloaders();
    }

    /**
     * Deletes everything inside the directory but keeps the directory itself. It does nothing if
     * the path is not a directory. A failed deletion is logged and the loop moves on to the next
     * child.
     */
    private static void deleteFolderContent(File directory)
    {
        if (directory.isDirectory())
        {
            for (File child : directory.listFiles())
            {
                if (child.isDirectory())
                {
                    // Delete subdirectories as well, otherwise they won't get removed.
                    if (!Helpers.deleteDirectory(child))
                    {
                        Log.error("error deleting : " + child.getAbsolutePath());
                    }
                }
                else
                {
                    if (!child.delete())
                    {
                        Log.error("error deleting : " + child.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * When no custom factory is given, each call creates a new FileDownloadFactory. It is called
     * once per Fetch and once per manifest URL download.
     */
    private IFileDownloadFactory getFileDownloadFactory()
    {
        if (mFileDownloadFactory != null)
        {
            return mFileDownloadFactory;
        }
        else
        {
            return new FileDownloadFactory(mAppdataNetworking, mBackgroundQueue);
        }
    }

    private void initDownloaders()
    {
        final IFileDownloadFactory fileDownloadFactory = getFileDownloadFactory();

        // Download process is built in layers.
        // The outermost download goes through the deduplicating downloader, which wraps a disk checker
        // that reuses existing files from registered manifests.
        // Finally the file is downloaded from the network into the partial downloads folder.

        IManifestFileDownloadFactory manifestFileDownloaded = (url, storingFileName, downloadSize, destinationPath, useCache) -> {
            ManifestFileDownload.DownloadFactory networkDownloader = () -> fileDownloadFactory.getFileDownload(url, destinationPath, useCache);
            File destinationFile = new File(mPartialDownloadDir, storingFileName);
            return new ManifestFileDownload(destinationPath, destinationFile.getAbsolutePath(), downloadSize, networkDownloader, mFileSystemExecutor, mCallbackQueue);
        };

        DiskCheckingFileDownloadFactory diskChecker = new DiskCheckingFileDownloadFactory(manifestFileDownloaded, mRegistry, mFileSystemExecutor, mCallbackQueue);

        DeduplicationDownloader saveStateRecoveringDownloader = new DeduplicationDownloader(diskChecker, mDownloadedFilesDir.getAbsolutePath(), mFileSystemExecutor, mCallbackQueue);

        // Outer layer: each call gets a random intermediate file in the temp folder. Two downloads
        // therefore never share that path, and the temp cleanup can remove leftovers.
        mDeduplicationDownloader = (url, storingFileName, downloadSize, destinationPath, useCache) -> {
            ManifestFileDownload.DownloadFactory downloader = () -> saveStateRecoveringDownloader.getFileDownload(url, storingFileName, downloadSize, destinationPath, useCache);
            File destinationFile = new File(mTempDir, UUID.randomUUID().toString());
            return new ManifestFileDownload(destinationPath, destinationFile.getAbsolutePath(), downloadSize, downloader, mFileSystemExecutor, mCallbackQueue);
        };
    }

    private void initFolders()
    {
        // These names are fixed relative to the base directory. Renaming them leaves files written
        // under the old names behind.
        mDownloadedFilesDir = new File(mBaseDir, "DownloadedFiles");
        mPartialDownloadDir = new File(mBaseDir, "PartiallyDownloadedFiles");
    }

    private void initRegistry()
    {
        // The registry is persisted in the base directory. Its paths are built relative to that
        // same directory.
        AtomicFileDataStore dataStore = new AtomicFileDataStore(new File(mBaseDir, "Registry.store"));

        RelativePathFactory relativePathFactory = new RelativePathFactory(mBaseDir.getAbsolutePath());

        mRegistry = new ManifestRegistry(dataStore, relativePathFactory);
    }

    /**
     * Runs when a download finishes. It releases that download's token.
     */
    private void onCompleteDownload(UUID token)
    {
        // Removes the token by value; a UUID compares by content.
        mDownloadTokens.remove(token);
        if (mDownloadTokens.isEmpty())
        {
            // When no downloads remain, clear the contents of the temporary and partial download folders
            // after a ten minute delay, on the file system executor.
            mCleanUpQueue.postDelayed(10 * 60 * 1000, () ->
                                    mFileSystemExecutor.execute(() ->
                                    {
                                        if (!mDownloadTokens.isEmpty())
                                        {
                                            return;
                                        }
                                        deleteFolderContent(mTempDir);
                                        deleteFolderContent(mPartialDownloadDir);
                                    })
            );
        }
    }


    private Download startDownload(final ManifestProvider manifestProvider,
                                   final String filesDestinationFolderPath,
                                   final Download.DownloadDelegate delegate,
                                   boolean canUseCache)
    {
        final DownloadSession downloadSession = new DownloadSession(mDeduplicationDownloader, filesDestinationFolderPath, canUseCache);

        // Each running download holds a token; cleanup is scheduled when the last one completes.

        final UUID token = UUID.randomUUID();
        // The token is added before start. A download that completes during start can then still
        // find and remove its own token.
        mDownloadTokens.add(token);

        Download newDownload = new Download(manifestProvider, downloadSession, () -> onCompleteDownload(token));

        newDownload.start(delegate);
        return newDownload;
    }

    /**
     * Starts the download process for a manifest by first downloading it from a given URL.
     *
     * @param manifestUrl                the URL of the manifest JSON.
     * @param manifestFilePath           the path of the destination for incoming manifest JSON.
     * @param filesDestinationFolderPath the path of the output destination for your files.
     * @param delegate                   the delegate to be called when your manifest download completes or fails, and subsequently to be called for all underlying files.
     * @param useCache                   if true, cache is used to store manifest into file system for further
     * @return the Download object for the entire handling of the download process, or null if no file download could be created.
     */
    public Download startDownloadingManifest(final String manifestUrl, final String manifestFilePath, final String filesDestinationFolderPath, final Download.DownloadDelegate delegate, boolean useCache)
    {
        // The manifest is first downloaded to a randomly named file in the temp folder.
        // manifestFilePath is passed to ManifestDownload separately.
        final String tempFile = new File(mTempDir, UUID.randomUUID().toString()).getAbsolutePath();

        IFileDownload networkDownload = getFileDownloadFactory().getFileDownload(manifestUrl, tempFile, useCache);

        // No token has been added at this point, so returning null leaves no cleanup pending.
        if (networkDownload == null)
        {
            return null;
        }

        final ManifestDownload manifestDownload = new ManifestDownload(networkDownload, manifestUrl, manifestFilePath, mFileSystemExecutor, mCallbackQueue);

        final ManifestProvider manifestProvider = new ManifestProvider()
        {

            // ManifestProvider implementation
            // Registers the downloaded manifest and passes the result through.

            @Override
            public void cancel()
            {
                manifestDownload.cancel();
            }

            @Override
            public void start(Completion completion)
            {
                manifestDownload.start((manifest, createdFile) ->
                {
                    // Only a newly created manifest file is registered. Completion is called in
                    // both cases.
                    if (createdFile)
                    {
                        mRegistry.registerManifestFromPath(manifestFilePath, filesDestinationFolderPath);
                    }
                    completion.onComplete(manifest, createdFile);
                });
            }
        };
        return startDownload(manifestProvider, filesDestinationFolderPath, delegate, useCache);

    }
}
