/*
 * Turns media3 DownloadManager callbacks into OfflineTrackEvent emissions on a shared
 * PublishSubject, keyed by the Guid parsed from each request id. While a download is in the
 * downloading state, a 500 ms interval on the given scheduler republishes its byte progress.
 * trackedDownloads maps each Guid to that Download and its interval subscription. Every other
 * state change, and every removal, disposes and forgets the ticker before any Queued, Downloaded,
 * DownloadFailed or Deleted event is emitted. Requests whose id does not parse to a Guid produce
 * no events.
 */
package fi.selbenix.booklibraryui.audiobooks;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.scheduler.Requirements;

import fi.selbenix.common.Guid;
import fi.selbenix.common.Log;
import fi.selbenix.rxjava.Observable;
import fi.selbenix.rxjava.Scheduler;
import fi.selbenix.rxjava.disposables.Disposable;
import fi.selbenix.rxjava.subjects.PublishSubject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

final class DownloadListener implements DownloadManager.Listener {
    private final PublishSubject<OfflineTrackEvent> offlineTrackEventsPublisher;
    private final Scheduler scheduler;
    /**
     * Holds at most one ticker per Guid; an entry is replaced when a different Download object
     * arrives and removed by stopProgressUpdates.
     */
    private final Map<Guid, Pair<Download, Disposable>> trackedDownloads;

    public DownloadListener(PublishSubject<OfflineTrackEvent> offlineTrackEventsPublisher, Scheduler scheduler) {
        this.offlineTrackEventsPublisher = offlineTrackEventsPublisher;
        this.scheduler = scheduler;
        this.trackedDownloads = new LinkedHashMap<>();
    }

    @Override
    public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
        Guid guid = Guid.Companion.newGuid(download.request.id);
        if (guid == null) {
            return;
        }
        Log.verbose(() -> downloadChangedMessage(guid, download));
        // Download states: 0 queued, 1 stopped, 2 downloading, 3 completed, 4 failed, 5 removing,
        // 7 restarting. Every state except downloading stops the ticker first.
        int state = download.state;
        if (state == Download.STATE_QUEUED) {
            stopProgressUpdates(guid);
            this.offlineTrackEventsPublisher.onNext(new OfflineTrackEvent.Queued(guid));
            return;
        }
        if (state == Download.STATE_COMPLETED) {
            stopProgressUpdates(guid);
            this.offlineTrackEventsPublisher.onNext(new OfflineTrackEvent.Downloaded(guid));
            return;
        }
        if (state == Download.STATE_RESTARTING) {
            stopProgressUpdates(guid);
            return;
        }
        if (state == Download.STATE_FAILED) {
            stopProgressUpdates(guid);
            // A failure without an exception still gets a placeholder, so every DownloadFailed
            // carries a non-null exception.
            if (finalException == null) {
                finalException = new Exception("Failed with no exception");
            }
            this.offlineTrackEventsPublisher.onNext(new OfflineTrackEvent.DownloadFailed(guid, finalException));
            return;
        }
        // Removing and stopped only cancel the ticker and emit nothing; deletion is reported from
        // onDownloadRemoved.
        if (state == Download.STATE_REMOVING) {
            stopProgressUpdates(guid);
        } else if (state == Download.STATE_DOWNLOADING) {
            startProgressUpdates(guid, download);
        } else if (state == Download.STATE_STOPPED) {
            stopProgressUpdates(guid);
        }
    }

    private static final String downloadChangedMessage(Guid guid, Download download) {
        return "id: " + guid + ", state: " + download.state + ", bytes downloaded: " + download.getBytesDownloaded();
    }

    @Override
    public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
        Guid guid = Guid.Companion.newGuid(download.request.id);
        if (guid == null) {
            return;
        }
        Log.debug(() -> "Download removed: " + guid);
        // The interval is disposed before Deleted is emitted.
        stopProgressUpdates(guid);
        this.offlineTrackEventsPublisher.onNext(new OfflineTrackEvent.Deleted(guid));
    }

    private final void startProgressUpdates(final Guid guid, final Download download) {
        // Progress is published immediately on every downloading callback, even when the existing
        // ticker is kept.
        publishDownloadProgress(guid, download);
        Pair<Download, Disposable> pair = this.trackedDownloads.get(guid);
        Download trackedDownload = pair != null ? pair.getFirst() : null;
        Disposable disposable = null;
        // This is a reference comparison: the same Download instance keeps its running ticker,
        // while any other instance disposes the old one and starts a new ticker bound to it,
        // because each tick reads byte counts from the Download it captured.
        if (trackedDownload != download) {
            if (pair != null && (disposable = pair.getSecond()) != null) {
                disposable.dispose();
            }
            // Publish progress periodically while the download is running.
            this.trackedDownloads.put(guid, new Pair<>(download, Observable.interval(500L, TimeUnit.MILLISECONDS, this.scheduler).subscribe(tick -> publishDownloadProgress(guid, download))));
        }
    }

    private final void stopProgressUpdates(Guid guid) {
        Disposable disposable;
        Pair<Download, Disposable> removedPair = this.trackedDownloads.remove(guid);
        // An unknown Guid or a missing subscription makes this a no-op, so stopping a download
        // that never ticked does nothing.
        if (removedPair == null || (disposable = removedPair.getSecond()) == null) {
            return;
        }
        disposable.dispose();
    }

    private final void publishDownloadProgress(Guid guid, Download download) {
        // contentLength is passed as is; media3 sets it to C.LENGTH_UNSET (-1) when the length is
        // unknown.
        this.offlineTrackEventsPublisher.onNext(new OfflineTrackEvent.Progress(guid, download.getBytesDownloaded(), download.contentLength));
    }

    /**
     * This callback and the ones below are ignored.
     */
    @Override
    public void onDownloadsPausedChanged(DownloadManager downloadManager, boolean downloadsPaused) {
    }

    @Override
    public void onIdle(DownloadManager downloadManager) {
    }

    @Override
    public void onInitialized(DownloadManager downloadManager) {
    }

    @Override
    public void onRequirementsStateChanged(DownloadManager downloadManager, Requirements requirements, int notMetRequirements) {
    }

    @Override
    public void onWaitingForRequirementsChanged(DownloadManager downloadManager, boolean waitingForRequirements) {
    }
}
