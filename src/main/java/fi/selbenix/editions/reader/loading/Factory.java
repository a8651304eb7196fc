/*
 * Holds the ad manager, download queue and file-system executor that every issue load shares, and
 * builds an IssueLoadContext from them plus the per-issue URLs, sizes and paths. The returned
 * context has no listener yet. The caller must call setListener before starting it, because its
 * start methods call the listener without a null check.
 */
package fi.selbenix.editions.reader.loading;

import fi.selbenix.ads.AdManager;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.editions.reader.rendering.IssueRenderingLifecycle;

import java.io.File;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * Makes the load context of each issue load, with the reader's ad manager, download queue and
 * file-system executor.
 */
public class Factory {
    private final AdManager mAdManager;
    private final IUrlDownloadQueue mDownloadQueue;
    private final Executor mFileSystemExecutor;

    public Factory(AdManager adManager, IUrlDownloadQueue downloadQueue, Executor fileSystemExecutor) {
        mAdManager = adManager;
        mDownloadQueue = downloadQueue;
        mFileSystemExecutor = fileSystemExecutor;
    }

    public IssueLoadContext createIssueLoadContext(
            String issueID,
            URL archiveURL,
            long archiveDownloadSize,
            int archiveVersion,
            boolean archiveDataNeedsProcessing,
            URL metadataURL,
            long metadataDownloadSize,
            int metadataVersion,
            boolean metadataDataNeedsProcessing,
            File metadataFile,
            File partialIssueFile,
            File downloadPath,
            File basePath,
            File adsContainerPath,
            File tarFile,
            IssueRenderingLifecycle renderingLifecycle) {
        // Each call builds a new context. Only cancel on that context stops its work.
        return new IssueLoadContext(mAdManager, mDownloadQueue, mFileSystemExecutor, issueID, archiveURL,
                archiveDownloadSize, archiveVersion, metadataURL, metadataDownloadSize,
                metadataDataNeedsProcessing, metadataFile, partialIssueFile, downloadPath, adsContainerPath, tarFile);
    }
}
