/*
 * Bundles several unrelated deferred tasks into one Runnable that picks its work by classId and
 * keeps up to four arguments in Object slots. The generic constructor takes the id explicitly,
 * while the two specialised constructors fix the id and the slot layout for the outbox-sender and
 * local-file-response tasks. run casts each slot to the type that its case expects, so the objects
 * passed in must match that case.
 */
package fi.selbenix.maggio.reader;

import com.google.android.datatransport.cct.CctTransportBackend;
import com.google.android.datatransport.runtime.AutoValue_EventInternal;
import com.google.android.datatransport.runtime.AutoValue_TransportContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource$MediaPeriodId;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSourceEventListener$EventDispatcher;

import fi.selbenix.editions.Edition;
import fi.selbenix.maggio.library.editions.EditionDownloadInformation;
import fi.selbenix.maggio.library.news.asset.BlockingFileInputStream;
import fi.selbenix.maggio.library.news.asset.NewsLocalFileResponse;
import fi.selbenix.maggio.library.paywall.PaywallJavascriptInterface;
import fi.selbenix.maggio.library.ui.editions.downloads.DownloadedEditionsAdapter;

import io.sentry.HubAdapter;
import io.sentry.IHub;
import io.sentry.SentryClient$$ExternalSyntheticLambda0;
import io.sentry.SentryOptions;
import io.sentry.android.core.EnvelopeFileObserverIntegration;
import io.sentry.util.HintUtils$$ExternalSyntheticLambda0;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Logger;

public final class MaggioRunnable implements Runnable {
    /**
     * Chooses the branch in run; values 0 to 5 have their own cases, and 6 or any other value
     * takes the default outbox-sender branch.
     */
    public final int classId;
    public final Object value0;
    public final Object value1;
    public final Object value2;
    public final Object value3;

    public MaggioRunnable(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.classId = i;
        this.value0 = obj;
        this.value1 = obj2;
        this.value2 = obj3;
        this.value3 = obj4;
    }

    /**
     * Fixes id 6, which falls to the default branch, and always uses the shared HubAdapter
     * instance as the hub in slot 2.
     */
    public MaggioRunnable(EnvelopeFileObserverIntegration envelopeFileObserverIntegration, SentryOptions sentryOptions, String str) {
        this.classId = 6;
        this.value2 = HubAdapter.INSTANCE;
        this.value0 = envelopeFileObserverIntegration;
        this.value3 = sentryOptions;
        this.value1 = str;
    }

    /**
     * Stores the string in slot 1 and the stream in slot 0, matching the argument order that case
     * 3 unpacks.
     */
    public MaggioRunnable(String str, BlockingFileInputStream blockingFileInputStream, ScheduledExecutorService scheduledExecutorService, Executor executor) {
        this.classId = 3;
        this.value1 = str;
        this.value0 = blockingFileInputStream;
        this.value2 = scheduledExecutorService;
        this.value3 = executor;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.classId) {
            case 0:
                ((Maggio) this.value0).loadLibraryIssueInBackground((String) this.value1, (File) this.value2, (Maggio.LibraryIssueAdditionListener) this.value3);
                return;
            case 1:
                DefaultScheduler defaultScheduler = (DefaultScheduler) this.value0;
                AutoValue_TransportContext transportContext = (AutoValue_TransportContext) this.value1;
                HintUtils$$ExternalSyntheticLambda0 callback = (HintUtils$$ExternalSyntheticLambda0) this.value2;
                AutoValue_EventInternal eventInternal = (AutoValue_EventInternal) this.value3;
                Logger logger = DefaultScheduler.LOGGER;
                defaultScheduler.getClass();
                Logger logger2 = DefaultScheduler.LOGGER;
                try {
                    // Looks up the backend by the context's backend name; an unregistered name is
                    // logged as a warning and the event is dropped without retry.
                    TransportBackend transportBackend = defaultScheduler.backendRegistry.get(transportContext.backendName);
                    if (transportBackend == null) {
                        String format = String.format("Transport backend '%s' is not registered", transportContext.backendName);
                        logger2.warning(format);
                        new IllegalArgumentException(format);
                        callback.getClass();
                        return;
                    }
                    // Casts the backend to CctTransportBackend to decorate the event, then does
                    // the scheduling work inside the guard's critical section; any exception is
                    // caught and only logged.
                    defaultScheduler.guard.runCriticalSection(new SentryClient$$ExternalSyntheticLambda0(defaultScheduler, transportContext, ((CctTransportBackend) transportBackend).decorate(eventInternal), 1));
                    callback.getClass();
                    return;
                } catch (Exception e) {
                    logger2.warning("Error scheduling event " + e.getMessage());
                    callback.getClass();
                    return;
                }
            case 2:
                MediaSourceEventListener$EventDispatcher mediaSourceEventListener$EventDispatcher = (MediaSourceEventListener$EventDispatcher) this.value0;
                MediaSourceEventListener mediaSourceEventListener = (MediaSourceEventListener) this.value1;
                MediaSource$MediaPeriodId mediaSource$MediaPeriodId = (MediaSource$MediaPeriodId) this.value2;
                MediaLoadData mediaLoadData = (MediaLoadData) this.value3;
                // Forwards the upstream-discarded event together with the dispatcher's window
                // index.
                mediaSourceEventListener.onUpstreamDiscarded(mediaSourceEventListener$EventDispatcher.windowIndex, mediaSource$MediaPeriodId, mediaLoadData);
                return;
            case 3:
                // Passes slot 1 first and slot 0 second, which undoes the swapped storage done by
                // the matching constructor.
                NewsLocalFileResponse.Factory.$r8$lambda$kB1CPfo_58CZCvOmLnVCrMhLUO4((String) this.value1, (BlockingFileInputStream) this.value0, (ScheduledExecutorService) this.value2, (Executor) this.value3);
                return;
            case 4:
                PaywallJavascriptInterface.$r8$lambda$qYFL0CwoDMste5vSE4ASkzV9Hfg((PaywallJavascriptInterface) this.value0, (String) this.value1, (String) this.value2, (String) this.value3);
                return;
            case 5:
                DownloadedEditionsAdapter.EditionViewHolder.$r8$lambda$sNgZgcyQ91BJGKO27_WpAk8c_Ds((Edition) this.value0, (DownloadedEditionsAdapter.EditionViewHolder) this.value1, (DownloadedEditionsAdapter) this.value2, (EditionDownloadInformation) this.value3);
                return;
            default:
                EnvelopeFileObserverIntegration envelopeFileObserverIntegration = (EnvelopeFileObserverIntegration) this.value0;
                IHub iHub = (IHub) this.value2;
                SentryOptions sentryOptions = (SentryOptions) this.value3;
                String str = (String) this.value1;
                // Checks isClosed and starts the outbox sender while holding startLock, so the
                // check and the start happen as one step for any other code that takes the same
                // lock; once closed, nothing starts.
                synchronized (envelopeFileObserverIntegration.startLock) {
                    if (!envelopeFileObserverIntegration.isClosed) {
                        envelopeFileObserverIntegration.startOutboxSender(iHub, sentryOptions, str);
                    }
                }
                return;
        }
    }
}
