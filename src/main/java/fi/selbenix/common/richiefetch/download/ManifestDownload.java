/*
 * Loads the manifest for one URL, preferring a copy already stored at the destination path and
 * downloading it only when none is stored. start records the completion and moves the work to the
 * file-system executor, where the stored copy is parsed; if that fails, the download is started on
 * the callback queue with this object as its listener. A downloaded file is read, deleted, parsed
 * against a base URL derived from the manifest URL, and persisted before success is reported.
 */
package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.RunnableQueue;
import fi.selbenix.common.richiefetch.manifest.Manifest;
import fi.selbenix.common.richiefetch.manifest.ManifestParser;
import fi.selbenix.common.richiefetch.manifest.ManifestPersistence;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Executor;

public class ManifestDownload implements FileDownloadListener, ManifestProvider {
    private final String mManifestUrl;
    private final String mDestinationPath;
    private final Executor mFileSystemExecutor;
    private final IFileDownload mManifestFileDownload;
    private final RunnableQueue mCallbackQueue;
    private ManifestProvider.Completion mCompletion;
    private boolean mCanceled = false;

    public ManifestDownload(IFileDownload manifestFileDownload, String manifestUrl, String destinationPath, Executor fileSystemExecutor, RunnableQueue callbackQueue) {
        mManifestFileDownload = manifestFileDownload;
        mManifestUrl = manifestUrl;
        mDestinationPath = destinationPath;
        mFileSystemExecutor = fileSystemExecutor;
        mCallbackQueue = callbackQueue;
    }

    /**
     * A null parse result means nothing usable is stored, so the network download starts;
     * otherwise the stored manifest is reported and no request is made.
     */
    private void checkForExistingDownloadedManifest() {
        mFileSystemExecutor.execute(() -> {
            Manifest manifest = ManifestPersistence.parseManifestFromPath(mDestinationPath);
            if (manifest == null) { mCallbackQueue.post(() -> mManifestFileDownload.start(this)); } else { onSuccess(manifest); }
        });
    }

    /**
     * Both reporters do nothing until start has set a completion, and they post to the callback
     * queue so the completion runs there and not on the executor thread.
     */
    private void onFail() {
        if (mCompletion == null) { return; }
        mCallbackQueue.post(() -> mCompletion.onComplete(null, false));
    }

    private void onSuccess(Manifest manifest) {
        if (mCompletion == null) { return; }
        mCallbackQueue.post(() -> mCompletion.onComplete(manifest, true));
    }

    /**
     * The flag only makes a later start return early; callbacks already under way still report.
     */
    public void cancel() {
        mCanceled = true;
        mManifestFileDownload.cancel();
    }

    @Override
    public void onDownloadProgress(IFileDownload fileDownload, long downloadedBytes, long totalBytes) { }

    @Override
    public void onFailedDownload(IFileDownload fileDownload, int statusCode, Exception exception) {
        if (mCompletion != null) { mCompletion.onComplete(null, false); }
    }

    @Override
    public void onStart(IFileDownload fileDownload) { }

    @Override
    public void onSucceedDownloadToPath(IFileDownload fileDownload, String path, int statusCode) {
        mFileSystemExecutor.execute(() -> {
            File file = new File(path);
            String fileContent = Helpers.loadStringFromDisk(file);
            // An empty or unreadable file counts as failure, and the temporary file is then left
            // in place.
            if (fileContent == null || fileContent.isEmpty()) { onFail(); return; }

            if (!file.delete()) { Log.error("Failed deleting temporal file at path: " + path); }

            try {
                URI uri = new URI(mManifestUrl);
                String component = uri.getPath().endsWith("/") ? ".." : ".";
                String baseURL = uri.resolve(component).toString();

                Manifest manifest = ManifestParser.parseManifest(fileContent, baseURL);
                if (manifest == null) {
                    Log.error("Unable to parse manifest");
                    onFail();
                    return;
                }

                // Success is reported only after the text and base URL are written, so a later
                // start finds them through the stored-manifest check.
                if (ManifestPersistence.writeManifestData(fileContent, baseURL, mDestinationPath)) { onSuccess(manifest); } else { onFail(); }
            } catch (Exception e) {
                e.printStackTrace();
                onFail();
            }
        });
    }

    public void start(ManifestProvider.Completion completion) {
        if (mCanceled) { return; }
        mCompletion = completion;
        mFileSystemExecutor.execute(this::checkForExistingDownloadedManifest);
    }
}
