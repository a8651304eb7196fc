/*
 * Passes each download callback on to a list of listeners, so one instance can stand wherever a
 * single DownloadProgressListener is expected. Listeners are called in registration order,
 * starting with the one given to the constructor, and one that throws does not stop the rest.
 */
package fi.selbenix.editions.internal.catalog;

import fi.selbenix.common.Log;

import java.util.List;
import java.util.UUID;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class DownloadProgressListeners implements IssueDownloadCoordinator.DownloadProgressListener {
    public static final int $stable = 8;

    /**
     * Not synchronized by this class; add and the notification loop both touch it directly.
     */
    private final List<IssueDownloadCoordinator.DownloadProgressListener> listeners;

    public DownloadProgressListeners(IssueDownloadCoordinator.DownloadProgressListener initial) {
        this.listeners = CollectionsKt.mutableListOf(new IssueDownloadCoordinator.DownloadProgressListener[]{initial});
    }

    private final void forEachListener(Function1<? super IssueDownloadCoordinator.DownloadProgressListener, Unit> action) {
        // Iterate over a copy so listeners may be added during notification
        for (IssueDownloadCoordinator.DownloadProgressListener listener : CollectionsKt.toList(this.listeners)) {
            // Each call is wrapped on its own; a Throwable is logged as a warning and the loop
            // goes on to the next listener.
            try {
                action.invoke(listener);
            } catch (Throwable th) {
                Log.warn(th);
            }
        }
    }

    public final void add(IssueDownloadCoordinator.DownloadProgressListener listener) {
        // The duplicate check uses identity, not equals, so adding the same instance twice
        // registers it only once.
        for (IssueDownloadCoordinator.DownloadProgressListener downloadProgressListener : this.listeners) {
            if (downloadProgressListener == listener) {
                return;
            }
        }
        this.listeners.add(listener);
    }

    @Override
    public void editionDidDownload(final UUID editionUUID) {
        // Each forwarding method wraps its call in a lambda that returns Unit, because Function1
        // requires a return value.
        forEachListener(listener -> {
            listener.editionDidDownload(editionUUID);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void editionDidFailDownload(final UUID editionUUID, Throwable error) {
        forEachListener(listener -> {
            listener.editionDidFailDownload(editionUUID, error);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void editionDownloadCanceled(final UUID editionUUID) {
        forEachListener(listener -> {
            listener.editionDownloadCanceled(editionUUID);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void editionDownloadProgress(final UUID editionUUID, final float progress, final long totalBytesDownloaded, final long totalBytesToDownload, final boolean checkContent) {
        forEachListener(listener -> {
            listener.editionDownloadProgress(editionUUID, progress, totalBytesDownloaded, totalBytesToDownload, checkContent);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void editionWillStartDownload(final UUID editionUUID) {
        forEachListener(listener -> {
            listener.editionWillStartDownload(editionUUID);
            return Unit.INSTANCE;
        });
    }
}
