/*
 * Fetches the ad selector script through a shared download queue and hands its body and etag to a
 * listener. download queues the one reused URLDownload only if no download is running, adding
 * If-None-Match when an etag is known. onCompletion clears that guard and delivers only successful
 * 200 or 206 responses that have a body. The etag from a delivered response is then stored, so the
 * next request is conditional. A listener must be set before a download completes, or the response
 * is dropped with an error log.
 */
package fi.selbenix.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.ads.interfaces.ISlotAdSelectorDownloader;
import fi.selbenix.ads.interfaces.SlotAdSelectorDownloaderListener;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.urldownload.URLDownload;

import fi.selbenix.common.Log;

class SlotAdSelectorDownloader extends URLDownload.Listener implements ISlotAdSelectorDownloader {
    private final IUrlDownloadQueue mDownloadQueue;
    private final URLDownload mAdSelectorDownload;
    private boolean mIsDownloading = false;
    private String mEtag;
    private SlotAdSelectorDownloaderListener mListener;

    public SlotAdSelectorDownloader(@NonNull IUrlDownloadQueue downloadQueue, @NonNull URLDownload adSelectorDownload) {
        mDownloadQueue = downloadQueue;
        mAdSelectorDownload = adSelectorDownload;
        mAdSelectorDownload.setCanTryResume(false);
        mAdSelectorDownload.setListener(this);
        // Set once on the reused download object, so this header goes out with every request.
        mAdSelectorDownload.setRequestHeader("Richie-SDK-Version", "202608005");
    }

    @Override public void download() {
        // Repeated calls while a download is queued or running are ignored.
        if (mIsDownloading) {
            return;
        }
        if (mEtag != null) {
            mAdSelectorDownload.setRequestHeader("If-None-Match", mEtag);
        }
        mDownloadQueue.queueDownload(mAdSelectorDownload);
        mIsDownloading = true;
    }

    @Override public void onCompletion(@NonNull URLDownload download, boolean success, @Nullable Exception exception) {
        // The flag is cleared before the listener and status checks, so failed or unchanged
        // responses can be requested again.
        mIsDownloading = false;
        if (mListener == null) {
            Log.error("Listener has not been set");
            return;
        }

        // Only 200 and 206 count as content; any other status, such as 304 for an unchanged
        // script, is not delivered.
        boolean statusOk = download.getHttpStatusCode() == 200;
        boolean partialContent = download.getHttpStatusCode() == 206;

        if (!success || (!statusOk && !partialContent)) {
            return;
        }
        String contentBody = download.getResponseAsUTF8String();
        if (contentBody != null) {
            String etag = download.getEtag();
            mListener.onAdSelectorDownloaded(contentBody, etag);
            // Stored after the listener runs, so the next download() sends it as If-None-Match; a
            // null etag clears the stored value.
            setEtag(etag);
        }
    }

    @Override public void setListener(@NonNull SlotAdSelectorDownloaderListener listener) {
        mListener = listener;
    }

    @Override public void setEtag(@Nullable String etag) {
        mEtag = etag;
    }
}
