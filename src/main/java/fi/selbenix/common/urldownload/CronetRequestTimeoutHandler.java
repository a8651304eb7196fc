/*
 * Enforces connect, read and whole-call deadlines on a Cronet request using delayed callbacks on
 * three main-looper Handlers. enableTimeouts must come first: it stores the request and schedules
 * the connect and call deadlines. Each progress callback clears all pending deadlines and
 * schedules fresh read and call ones, and didComplete only clears them. When a deadline fires,
 * timeout marks the URLDownload as timed out, cancels the request and drops the handlers. All
 * state changes are synchronized on this instance, because callbacks arrive from Cronet threads
 * and the main thread.
 */
package fi.selbenix.common.urldownload;

import android.os.Handler;
import android.os.Looper;

import fi.selbenix.common.Log;
import fi.selbenix.common.utils.HandlerExtensionsKt;

import kotlin.Unit;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.chromium.net.UrlRequest;

public final class CronetRequestTimeoutHandler {

    private final URLDownload urlDownload;

    private UrlRequest request;

    private Handler connectTimeoutHandler;

    private Handler readTimeoutHandler;

    private Handler callTimeoutHandler;

    public CronetRequestTimeoutHandler(URLDownload urlDownload) {
        this.urlDownload = urlDownload;
        // Only timeout sets the flag back to true.
        urlDownload.setDidTimeout(false);
    }

    /**
     * A null token removes every pending runnable on that handler, so all scheduled deadlines are
     * cancelled while the handler fields stay set.
     */
    private final synchronized void clearTimeouts() {
        Handler connectHandler = this.connectTimeoutHandler;
        if (connectHandler != null) {
            connectHandler.removeCallbacksAndMessages(null);
        }
        Handler readHandler = this.readTimeoutHandler;
        if (readHandler != null) {
            readHandler.removeCallbacksAndMessages(null);
        }
        Handler callHandler = this.callTimeoutHandler;
        if (callHandler != null) {
            callHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The connect deadline is not rescheduled, so once any data arrives only the read and call
     * deadlines remain. Before enableTimeouts, or after a timeout, the handlers are null and
     * nothing is scheduled.
     */
    private final synchronized void didReceiveData() {
        clearTimeouts();
        if (this.readTimeoutHandler != null) {
            HandlerExtensionsKt.postDelayed(this.readTimeoutHandler, getReadTimeout(), () -> {
                timeout(TimeoutType.Read, getReadTimeout());
                return Unit.INSTANCE;
            });
        }
        if (this.callTimeoutHandler != null) {
            HandlerExtensionsKt.postDelayed(this.callTimeoutHandler, getCallTimeout(), () -> {
                timeout(TimeoutType.Call, getCallTimeout());
                return Unit.INSTANCE;
            });
        }
    }

    private final long getCallTimeout() {
        return this.urlDownload.getCallTimeout();
    }

    private final long getConnectTimeout() {
        return this.urlDownload.getConnectTimeout();
    }

    private final long getReadTimeout() {
        return this.urlDownload.getReadTimeout();
    }

    /**
     * Nulling the handlers after clearing them turns later progress callbacks into no-ops, so a
     * cancelled request is never re-armed.
     */
    private final synchronized void timeout(TimeoutType timeoutType, long duration) {
        Log.debug(() -> "Request timed out: type=" + timeoutType + ", duration=" + duration + "ms, url=" + this.urlDownload.getURL());
        clearTimeouts();
        this.connectTimeoutHandler = null;
        this.readTimeoutHandler = null;
        this.callTimeoutHandler = null;
        this.urlDownload.setDidTimeout(true);
        UrlRequest urlRequest = this.request;
        if (urlRequest != null) {
            urlRequest.cancel();
        }
        this.request = null;
    }

    public final void didComplete() {
        clearTimeouts();
    }

    public final void didRead() {
        didReceiveData();
    }

    public final void didReceiveResponse() {
        didReceiveData();
    }

    public final void didStartReading() {
        didReceiveData();
    }

    /**
     * Durations are read from the URLDownload when each deadline is posted. For example, with
     * connect set to 10000 ms, a request that reports no progress within ten seconds of this call
     * times out as Connect.
     */
    public final synchronized void enableTimeouts(UrlRequest urlRequest) {
        this.request = urlRequest;
        this.connectTimeoutHandler = new Handler(Looper.getMainLooper());
        this.readTimeoutHandler = new Handler(Looper.getMainLooper());
        this.callTimeoutHandler = new Handler(Looper.getMainLooper());
        if (this.connectTimeoutHandler != null) {
            HandlerExtensionsKt.postDelayed(this.connectTimeoutHandler, getConnectTimeout(), () -> {
                timeout(TimeoutType.Connect, getConnectTimeout());
                return Unit.INSTANCE;
            });
        }
        if (this.callTimeoutHandler != null) {
            HandlerExtensionsKt.postDelayed(this.callTimeoutHandler, getCallTimeout(), () -> {
                timeout(TimeoutType.Call, getCallTimeout());
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Identifies which deadline fired; in this class it only appears in the debug log line.
     */
    public enum TimeoutType {
        Connect,
        Read,
        Call;

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    }
}
