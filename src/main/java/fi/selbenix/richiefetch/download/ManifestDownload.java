/*
 * Provides a parsed Manifest, preferring one already stored at the destination path and otherwise
 * downloading it through the injected IFileDownload, for which this class is the listener. start()
 * stores the completion and schedules a disk check on the file-system executor; if no stored
 * manifest is found, the file download is posted to the callback queue. When the download reports
 * a path, the file is read, deleted as a temporary file, parsed against a base URL derived from
 * the manifest URL, and written to the destination. Results reach the completion through the
 * callback queue, except download failures, which call it directly.
 */
package fi.selbenix.richiefetch.download;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.RunnableQueue;
import fi.selbenix.richiefetch.manifest.Manifest;
import fi.selbenix.richiefetch.manifest.ManifestParser;
import fi.selbenix.richiefetch.manifest.ManifestPersistence;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Executor;

public class ManifestDownload implements ManifestProvider,
                                         FileDownloadListener {
    private final IFileDownload mManifestFileDownload;
    private final String mDestinationPath;
    private final String mManifestUrl;
    private final RunnableQueue mCallbackQueue;
    private final Executor mFileSystemExecutor;

    /**
     * Set by start() and read on every result path; a result arriving before start() is dropped.
     */
    private ManifestProvider.Completion mCompletion;
    /**
     * Only start() and onSuccess() check this flag, so a failure can still be reported after
     * cancel().
     */
    private boolean mCanceled = false;

    public ManifestDownload(IFileDownload manifestFileDownload,
                            String manifestUrl,
                            String destinationPath,
                            Executor fileSystemExecutor,
                            RunnableQueue newThreadCallbackQueue) {
        mManifestFileDownload = manifestFileDownload;
        mManifestUrl = manifestUrl;
        mDestinationPath = destinationPath;
        mFileSystemExecutor = fileSystemExecutor;
        mCallbackQueue = newThreadCallbackQueue;
    }


    /**
     * API
     */

    @Override
    public void start(ManifestProvider.Completion completion) {
        // After cancel(), a later start() does nothing and the completion is never called.
        if (mCanceled) {
            return;
        }

        // Save callback for later
        mCompletion = completion;

        // Try to use on disk manifest
        mFileSystemExecutor.execute(this::checkForExistingDownloadedManifest);
    }

    @Override
    public void cancel() {
        mCanceled = true;
        mManifestFileDownload.cancel();
    }


    /**
     * Private
     */

    private void checkForExistingDownloadedManifest() {
        // This already runs on the executor and schedules one more executor task, so the disk read
        // happens two tasks after start().
        mFileSystemExecutor.execute(() -> {
            // Look for existing manifest on disk
            Manifest manifest = ManifestPersistence.parseManifestFromPath(mDestinationPath);

            // A null result means no usable stored manifest, so the download is started on the
            // callback queue.
            if (manifest == null) {
                mCallbackQueue.post(this::startManifestFileDownload);
            } else {
                onSuccess(manifest);
            }
        });
    }

    private void startManifestFileDownload() {
        mManifestFileDownload.start(this);
    }

    @Override
    public void onStart(IFileDownload client) {
    }

    @Override
    public void onSucceedDownloadToPath(IFileDownload client,
                                        String path,
                                        int statusCode) {
        // Parse and store it
        mFileSystemExecutor.execute(() -> parseDownloadedManifest(path));
    }

    @Override
    public void onDownloadProgress(IFileDownload client,
                                   long downloadedBytes,
                                   long totalBytes) {
        // not used
    }

    @Override
    public void onFailedDownload(IFileDownload client,
                                 int statusCode,
                                 Exception e) {
        // Unlike onFail(), this calls the completion on the download's callback thread without
        // posting to the callback queue.
        if (mCompletion == null) {
            return;
        }
        mCompletion.onComplete(null, false);
    }

    private void parseDownloadedManifest(String filePath) {
        // Read manifest data
        File manifestFile = new File(filePath);
        String manifestData = Helpers.loadStringFromDisk(manifestFile);
        // An empty or unreadable file fails before the delete below, so that file stays in place.
        if (manifestData == null || manifestData.isEmpty()) {
            onFail();
            return;
        }
        // Delete temporal file
        boolean deleted = manifestFile.delete();
        if (!deleted) {
            Log.error("Failed deleting temporal file at path: " + filePath);
        }

        try {
            URI uri = new URI(mManifestUrl);
            String pathSegment = uri.getPath().endsWith("/") ? ".." : ".";
            String basePath = uri.resolve(pathSegment).toString();

            // Parse manifest out
            Manifest manifest = ManifestParser.parseManifest(manifestData, basePath);
            if (manifest == null) {
                Log.error("Unable to parse manifest");
                onFail();
                return;
            }

            // Write out manifest data
            boolean writtenToDisk = ManifestPersistence.writeManifestData(manifestData, basePath, mDestinationPath);
            if (!writtenToDisk) {
                onFail();
                return;
            }

            // Callback
            onSuccess(manifest);
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed URL, a URI with no path (getPath() returns null), or any parser or
            // writer exception ends here.
            onFail();
        }
    }

    private void onFail() {
        if (mCompletion == null) {
            return;
        }
        // Posts a null manifest with succeeded set to false.
        mCallbackQueue.post(() -> mCompletion.onComplete(null, false));
    }

    private void onSuccess(Manifest manifest) {
        // A cancelled download never reports success, even when the manifest was already parsed
        // and written.
        if (mCompletion == null || mCanceled) {
            return;
        }

        mCallbackQueue.post(() -> notifySuccess(manifest));
    }

    private void notifySuccess(Manifest manifest) {
        mCompletion.onComplete(manifest, true);
    }
}
