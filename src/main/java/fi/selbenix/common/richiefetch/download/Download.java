package fi.selbenix.common.richiefetch.download;

/**
 * The whole download of a manifest and its files: the manifest is had from its provider, then the
 * session downloads the files. The delegate hears of each file, the progress and the end; the
 * complete handler runs once, when the download succeeds, fails or is cancelled.
 */
public class Download {
    public interface DownloadDelegate {
        void onDownloadFail(Download download, Exception exception);

        void onDownloadProgress(Download download, long bytesRead, long contentLength);

        void onDownloadSuccess(Download download);

        void onFileDownloadedToRelativePath(Download download, String relativePath);
    }

    public interface CompleteHandler {
        void onComplete();
    }

    private final ManifestProvider mManifestProvider;
    private final DownloadSession mSession;
    private final CompleteHandler mCompleteHandler;
    private boolean mCompleted = false;
    private boolean mCancelled = false;

    public Download(ManifestProvider manifestProvider, DownloadSession session, CompleteHandler completeHandler) {
        mManifestProvider = manifestProvider;
        mSession = session;
        mCompleteHandler = completeHandler;
    }

    public void start(DownloadDelegate delegate) {
        mManifestProvider.start((manifest, createdFile) -> {
            if (mCancelled) {
                return;
            }
            if (manifest == null) {
                complete();
                delegate.onDownloadFail(this, new Exception("The manifest could not be had"));
                return;
            }
            mSession.start(manifest, new DownloadSession.Listener() {
                @Override
                public void onProgress(long bytesRead, long contentLength) {
                    delegate.onDownloadProgress(Download.this, bytesRead, contentLength);
                }

                @Override
                public void onFileDownloaded(String relativePath) {
                    delegate.onFileDownloadedToRelativePath(Download.this, relativePath);
                }

                @Override
                public void onComplete(Exception exception) {
                    complete();
                    if (exception == null) {
                        delegate.onDownloadSuccess(Download.this);
                    } else {
                        delegate.onDownloadFail(Download.this, exception);
                    }
                }
            });
        });
    }

    /** Stops the download; the delegate hears nothing more. */
    public void cancel() {
        mCancelled = true;
        mManifestProvider.cancel();
        mSession.cancel();
        complete();
    }

    private void complete() {
        if (!mCompleted) {
            mCompleted = true;
            mCompleteHandler.onComplete();
        }
    }
}
