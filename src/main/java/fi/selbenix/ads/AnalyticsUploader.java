/*
 * Buffers analytics events and token requests until a background-built AnalyticsEventStore is
 * handed over on the main executor, then uploads stored events on a repeating timer. Each flush
 * reads a batch from the store, gzips it as JSON and POSTs it through the download queue. The HTTP
 * status of that upload decides whether the batch is deleted, kept for the next flush, or the
 * whole store is cleared and a new user token fetched. Call start once to create the store. After
 * that, pause and resume stop and restart the timer, and pause also flushes immediately.
 */
package fi.selbenix.ads;

import android.content.Context;
import android.os.Handler;

import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.urldownload.URLDownload;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.common.utils.RichieErrorReporting;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;

class AnalyticsUploader implements IAnalyticsLogger {
    private final IAnalyticsUserTokenDownloader mUserTokenDownloader;
    private final Executor mBackgroundExecutor;
    private final Executor mMainExecutor;
    private final String mAnalyticsProxyURL;
    private final IUrlDownloadQueue mUrlDownloadQueue;
    /**
     * Stays null until start's main-executor step assigns it, and every public entry point
     * branches on that null check.
     */
    private AnalyticsEventStore mEventStore;
    /**
     * Events logged before the store exists, replayed in arrival order once it does.
     */
    private List<Event> mPendingEvents;
    private Handler mUploadHandler;
    /**
     * Delay between flushes in milliseconds, so one upload attempt per minute while resumed.
     */
    private static final long UPLOAD_TIMER_INTERVAL = 60000;
    private final String mApplicationIdentifier;
    /**
     * Token requests made before the store exists; they are forwarded to it when start completes.
     */
    private List<IAnalyticsUserTokenDownloader.TokenListener> mPendingTokenListeners;

    public AnalyticsUploader(String applicationIdentifier, IAnalyticsUserTokenDownloader userTokenDownloader, Executor mainExecutor, Executor backgroundExecutor, String analyticsProxyURL, IUrlDownloadQueue urlDownloadQueue) {
        this.mApplicationIdentifier = applicationIdentifier;
        this.mUserTokenDownloader = userTokenDownloader;
        this.mBackgroundExecutor = backgroundExecutor;
        this.mMainExecutor = mainExecutor;
        this.mAnalyticsProxyURL = analyticsProxyURL;
        this.mUrlDownloadQueue = urlDownloadQueue;
    }

    private void addPendingEvents() {
        if (mPendingEvents != null && mPendingEvents.size() > 0) {
            for (Event event : mPendingEvents) {
                addAnalyticsEvent(event);
            }
        }
        // Cleared after the replay, so later events go straight to the store instead of this list.
        mPendingEvents = null;
    }

    private void flushEventQueue() {
        if (mEventStore == null) {
            Log.error("Event store does not exist");
            return;
        }

        mEventStore.getEvents(result -> {
            long highestEventNumber = result.highestEventNumber;
            JSONObject events = result.events;
            // A highest event number of -1 or a null events object is treated as an empty store,
            // and nothing is sent.
            if (highestEventNumber != -1 && events != null) {
                sendEvents(events, highestEventNumber);
            } else {
                Log.verbose("No events to send.");
            }
        });
    }

    private void onEventsSent(int statusCode, long eventNumber, Exception ex) {
        if (mEventStore == null) {
            Log.error("Event store does not exist.");
        } else if(statusCode / 100 == 2) {
            Log.debug("Events sent successfully.");

            mEventStore.deleteEvents(eventNumber);
        } else if(statusCode == 401) {
            Log.warn("Unauthorized. Deleting all events and token.");
            if (ex != null) {
                RichieErrorReporting.INSTANCE.sendErrorReport(ex);
            } else {
                RichieErrorReporting.INSTANCE.sendErrorReport("Unauthorized token, status " + statusCode);
            }

            mEventStore.clearEventStore(() -> mUserTokenDownloader.fetchUserToken());
        } else if(statusCode / 100 == 4) {
            Log.warn("Error sending data, status code: " + statusCode);
            if (ex != null) {
                RichieErrorReporting.INSTANCE.sendErrorReport(ex);
            } else {
                RichieErrorReporting.INSTANCE.sendErrorReport("Error sending events, status " + statusCode);
            }

            mEventStore.deleteEvents(eventNumber);
        } else {
            Log.warn("Server error sending data, status code: " + statusCode);
            if (ex != null && statusCode > 0) {
                RichieErrorReporting.INSTANCE.sendErrorReport(ex);
            }
        }
    }

    private void sendEvents(JSONObject eventsData, long eventNumber) {
        URL url = URLDownload.getUrlFromString(mAnalyticsProxyURL);
        if (url == null) {
            Log.error("Invalid URL.");
            return;
        }

        URLDownload download = mUrlDownloadQueue.getUrlDownloadFactory().downloadToMemory(url);
        download.setRequestMethod(URLDownload.RequestMethod.POST);
        download.setContentType("application/json");

        // The JSON text is encoded as UTF-8 before compression. A null result aborts the send,
        // which leaves the events in the store.
        byte[] gzippedData = Helpers.getGzippedBytes(eventsData.toString().getBytes(Charset.forName("UTF-8")));
        if (gzippedData == null) {
            Log.error("Error gzipping events.");
            return;
        }

        download.setBytesToUpload(gzippedData);
        download.setRequestHeader("Content-Encoding", "gzip");
        download.setReadTimeout(30000);

        download.setListener(new URLDownload.Listener() {
            @Override
            public void onCompletion(URLDownload download, boolean succeed, Exception ex) {
                // The captured eventNumber ties the outcome to this exact batch, even if newer
                // events were added while the request was in flight.
                onEventsSent(download.getHttpStatusCode(), eventNumber, ex);
            }
        });

        mUrlDownloadQueue.queueDownload(download);
    }

    private void startHandler() {
        // Guards against scheduling a second repeating runnable when resume is called twice.
        if (mUploadHandler != null) {
            return;
        }

        mUploadHandler = AndroidVersionUtils.currentLooperHandler();
        Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                flushEventQueue();
                // Reschedules itself through the field. Once pause removes the callbacks, this
                // chain stops.
                mUploadHandler.postDelayed(this,
                        UPLOAD_TIMER_INTERVAL);
            }
        };
        mUploadHandler.postDelayed(timerRunnable, UPLOAD_TIMER_INTERVAL);
    }

    private void updatePendingTokenListeners() {
        if (mPendingTokenListeners != null && mPendingTokenListeners.size() > 0) {
            for (IAnalyticsUserTokenDownloader.TokenListener listener : mPendingTokenListeners) {
                getUserToken(listener);
            }
        }
        mPendingTokenListeners = null;
    }

    // IAnalyticsLogger

    @Override
    public void addAnalyticsEvent(Event event) {
        if (mEventStore == null) {
            if (mPendingEvents == null){
                mPendingEvents = new ArrayList<>();
            }
            mPendingEvents.add(event);
            return;
        }

        mEventStore.addEventInBackground(event);
    }

    public void getUserToken(IAnalyticsUserTokenDownloader.TokenListener tokenListener) {
        if (mEventStore != null) {
            mEventStore.getUserToken(tokenListener);
        } else {
            if (mPendingTokenListeners == null) {
                mPendingTokenListeners = new ArrayList<>();
            }
            mPendingTokenListeners.add(tokenListener);
        }
    }

    public void invalidate() {
        pause();
    }

    public void pause() {
        if (mUploadHandler != null) {
            // Passing null removes every pending callback and message on this handler, which
            // cancels the repeating flush.
            mUploadHandler.removeCallbacksAndMessages(null);
            mUploadHandler = null;
        }
        if (mEventStore != null) {
            // Sends whatever is stored at once instead of waiting for the next timer tick.
            flushEventQueue();
        }
    }

    public void resume() {
        startHandler();
    }

    public void start(Context context) {
        mBackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Create the event store in background.
                AnalyticsEventStore eventStore = new AnalyticsEventStore(context, mMainExecutor, mBackgroundExecutor, mApplicationIdentifier, mUserTokenDownloader);

                mMainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Once the event store exists, hand it over on the main thread and flush pending work
                        mEventStore = eventStore;
                        // Token listeners are served first, then buffered events are replayed, and
                        // only then does the periodic upload start.
                        updatePendingTokenListeners();
                        addPendingEvents();
                        startHandler();
                    }
                });
            }
        });
    }
}
