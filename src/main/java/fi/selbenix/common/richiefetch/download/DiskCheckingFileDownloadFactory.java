package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.interfaces.RunnableQueue;
import fi.selbenix.common.richiefetch.manifest.ManifestRegistry;

import java.util.concurrent.Executor;

/**
 * Makes downloads that first copy the file from where a registered manifest put the same file (same
 * hash), and download it with the fallback factory only when no copy can be had.
 */
public class DiskCheckingFileDownloadFactory implements IManifestFileDownloadFactory {
    private final IManifestFileDownloadFactory mFallbackFactory;
    private final ManifestRegistry mRegistry;
    private final Executor mFileSystemExecutor;
    private final RunnableQueue mCallbackQueue;

    public DiskCheckingFileDownloadFactory(IManifestFileDownloadFactory fallbackFactory, ManifestRegistry registry, Executor fileSystemExecutor, RunnableQueue callbackQueue) {
        mFallbackFactory = fallbackFactory;
        mRegistry = registry;
        mFileSystemExecutor = fileSystemExecutor;
        mCallbackQueue = callbackQueue;
    }

    @Override
    public IFileDownload getFileDownload(String url, String storingFileName, long downloadSize, String destinationPath, boolean useCache) {
        IFileDownload fallback = mFallbackFactory.getFileDownload(url, storingFileName, downloadSize, destinationPath, useCache);
        return new DiskCheckingManifestDownload(mRegistry.pathsForHash(storingFileName), destinationPath, fallback, mFileSystemExecutor, mCallbackQueue);
    }
}
