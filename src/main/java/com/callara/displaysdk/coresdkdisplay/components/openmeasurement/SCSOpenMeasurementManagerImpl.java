/*
 * Activates the Open Measurement SDK and keeps one AdViewSessionImpl per ad view in
 * adViewSessionMap, keyed by that view. initialize sets the pixel manager and partner that each
 * session constructor reads, so it has to run before startSession. The session constructor does
 * all the OM setup: it gathers verification scripts, builds the context and configuration, creates
 * AdEvents (and MediaEvents for native video), attaches the view and starts the session. The event
 * methods and posted Runnables then forward to those AdEvents or MediaEvents. stopSession removes
 * the entry from the manager's map under the manager's lock, the same lock that startSession and
 * getSession hold.
 */
package com.callara.displaysdk.coresdkdisplay.components.openmeasurement;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import android.content.Context;
import android.view.ViewGroup;

import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager;
import com.callara.displaysdk.coresdkdisplay.util.SCSLibraryInfo;
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAdVerification;
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAdVerificationEvent;
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAdVerificationResource;
import com.iab.omid.library.smartadserver1.Omid;
import com.iab.omid.library.smartadserver1.Partner;
import com.iab.omid.library.smartadserver1.adsession.AdEvents;
import com.iab.omid.library.smartadserver1.adsession.AdSessionConfiguration;
import com.iab.omid.library.smartadserver1.adsession.AdSessionContext;
import com.iab.omid.library.smartadserver1.adsession.AdSessionContextType;
import com.iab.omid.library.smartadserver1.adsession.CreativeType;
import com.iab.omid.library.smartadserver1.adsession.ImpressionType;
import com.iab.omid.library.smartadserver1.adsession.Owner;
import com.iab.omid.library.smartadserver1.adsession.VerificationScriptResource;
import com.iab.omid.library.smartadserver1.adsession.a;
import com.iab.omid.library.smartadserver1.adsession.media.MediaEvents;
import com.iab.omid.library.smartadserver1.internal.c;
import com.iab.omid.library.smartadserver1.publisher.AdSessionStatePublisher;
import com.iab.omid.library.smartadserver1.utils.g;
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The display-ad SDK's Open Measurement manager: it activates the OM SDK once and keeps one session
 * per measured ad view.
 */
public final class SCSOpenMeasurementManagerImpl extends SCSOpenMeasurementManager {
    /**
     * startSession adds entries, getSession reads them and stopSession removes them. A second
     * session started for the same view replaces the first entry without stopping the first
     * session.
     */
    public final HashMap<View, AdViewSessionImpl> adViewSessionMap = new HashMap<>();
    /**
     * Stays null until initialize runs. While it is null, session constructors fire no
     * verificationNotExecuted pixels.
     */
    public SCSPixelManager pixelManager;
    /**
     * Set by initialize. Every session context is built with it.
     */
    private Partner partner;

    /**
     * Native (non-WebView) session contexts embed this script content.
     */
    public static String getOMLibraryScriptContent() {
        return Omid.INSTANCE.getScriptContent();
    }

    /**
     * A second call replaces pixelManager and partner and calls activate again. Both the pixel
     * manager and activation receive the application context, not the context that was passed in.
     */
    @Override
    public synchronized void initialize(Context context) {
        this.pixelManager = SCSPixelManager.getSharedInstance(context.getApplicationContext());
        this.partner = new Partner("Callara", SCSLibraryInfo.getSharedInstance().coreSdkVersion);
        Omid.INSTANCE.activate(context.getApplicationContext());
    }

    /**
     * A session that the OM SDK refuses (not activated, bad arguments) is logged and none is
     * returned.
     */
    @Override
    public synchronized AdViewSessionImpl startSession(ViewGroup viewGroup, List list, boolean isVideo, boolean isLoadImpressionType, SASRemoteLoggerManager remoteLoggerManager) {
        // The map is only updated after the constructor returns, so a session that throws during
        // setup never becomes visible to getSession.
        try {
            AdViewSessionImpl session = new AdViewSessionImpl(this, partner, viewGroup, list, isVideo, isLoadImpressionType);
            adViewSessionMap.put(viewGroup, session);
            return session;
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Only these two exception types are caught. Any other exception from the constructor
            // reaches the caller.
            SCSLog.getSharedInstance().logDebug("SCSOpenMeasurementManagerImpl", "Can not start Open Measurement SDK session: " + e.getMessage());
            return null;
        }
    }

    @Override
    public synchronized AdViewSessionImpl getSession(View view) {
        // Returns null for a view that never had a session, whose session failed to start, or
        // whose session was stopped.
        return adViewSessionMap.get(view);
    }

    /**
     * Wraps the OM objects for one ad view. The constructor throws IllegalArgumentException or
     * IllegalStateException when setup fails, and startSession turns that into a null return.
     */
    public static final class AdViewSessionImpl {
        /**
         * Filled by the constructor. Only the native context reads it; a WebView context is built
         * without it.
         */
        public final ArrayList<VerificationScriptResource> adVerificationScriptResources;
        public final View adView;
        /**
         * Holds the object created from the configuration and context. The view is attached to it
         * and it is started at the end of the constructor, and stopSession checks it for null.
         */
        public a currentAdSession;
        /**
         * Created exactly once per session. Loaded and impression events go through it for every
         * creative type.
         */
        public final AdEvents currentAdEvents;
        /**
         * Set only when creativeType is VIDEO and left null otherwise, so media events and
         * full-screen changes do nothing on display sessions.
         */
        public MediaEvents currentMediaEvents;
        public final SCSOpenMeasurementManagerImpl manager;

        public AdViewSessionImpl(SCSOpenMeasurementManagerImpl manager, Partner partner, View adView, List<SCSVastAdVerification> adVerifications, boolean isVideo, boolean isLoadImpressionType) {
            this.manager = manager;
            this.adVerificationScriptResources = new ArrayList<>();
            this.adView = adView;
            // A null or empty list adds no scripts, and a native context then gets an empty
            // resource list.
            if (adVerifications != null && adVerifications.size() > 0) {
                for (SCSVastAdVerification adVerification : adVerifications) {
                    String parameters = adVerification.verificationParameters;
                    String vendor = adVerification.vendor;
                    boolean isValid = false;
                    boolean notExecutedPing = false;
                    Iterator it = adVerification.resources.iterator();
                    while (it.hasNext()) {
                        SCSVastAdVerificationResource next = (SCSVastAdVerificationResource) it.next();
                        int resourceType = next.type;
                        String resourceUrl = next.url;
                        // Only type-1 resources become scripts. Any other type only sets
                        // notExecutedPing.
                        if (resourceType == 1) {
                            try {
                                VerificationScriptResource verificationScriptResource;
                                // Vendor and parameters are attached only when both are non-empty.
                                // For example, vendor "x" with empty parameters gives a URL-only
                                // resource, with both values null.
                                if (vendor != null && vendor.length() != 0 && parameters != null && parameters.length() != 0) {
                                    URL url = new URL(resourceUrl);
                                    if (TextUtils.isEmpty(vendor)) {
                                        throw new IllegalArgumentException("VendorKey is null or empty");
                                    }
                                    if (TextUtils.isEmpty(parameters)) {
                                        throw new IllegalArgumentException("VerificationParameters is null or empty");
                                    }
                                    verificationScriptResource = new VerificationScriptResource(url, vendor, parameters);
                                } else {
                                    verificationScriptResource = new VerificationScriptResource(new URL(resourceUrl), null, null);
                                }
                                this.adVerificationScriptResources.add(verificationScriptResource);
                                // One added resource is enough for the whole verification to count
                                // as valid.
                                isValid = true;
                            } catch (MalformedURLException e) {
                                // resources with an invalid URL are skipped
                            }
                        } else {
                            notExecutedPing = true;
                        }
                    }
                    // The not-executed pixels fire only when no type-1 resource was added and at
                    // least one resource of another type exists. For example, one type-1 resource
                    // with a malformed URL plus one type-2 resource still fires them. A list
                    // holding only malformed type-1 resources fires nothing.
                    if (!isValid && notExecutedPing) {
                        Iterator it2 = adVerification.trackingEvents.iterator();
                        while (it2.hasNext()) {
                            SCSVastAdVerificationEvent next2 = (SCSVastAdVerificationEvent) it2.next();
                            if (this.manager.pixelManager != null) {
                                String eventName = next2.name;
                                if (eventName.equals("verificationNotExecuted")) {
                                    // Every verificationNotExecuted event fires, with its
                                    // placeholder replaced by 2.
                                    this.manager.pixelManager.callPixel(next2.url.replace("%5BREASON%5D", "2"));
                                }
                            }
                        }
                    }
                }
            }
            // isVideo selects both the owner (NATIVE or NONE) and, outside a WebView, the creative
            // type (VIDEO or NATIVE_DISPLAY).
            ImpressionType openMeasurementImpressionType = isLoadImpressionType ? ImpressionType.LOADED : ImpressionType.BEGIN_TO_RENDER;
            Owner owner = isVideo ? Owner.NATIVE : Owner.NONE;
            AdSessionContext context;
            CreativeType creativeType;
            // A WebView ad gets an HTML context built from the view itself, so the collected
            // verification scripts are not passed in. A video in a WebView gets owner NATIVE but
            // creative type HTML_DISPLAY, and therefore no MediaEvents.
            if (adView instanceof WebView) {
                WebView webView = (WebView) adView;
                g.a(partner, "Partner is null");
                context = new AdSessionContext(partner, webView, null, null, AdSessionContextType.HTML);
                creativeType = CreativeType.HTML_DISPLAY;
            } else {
                creativeType = isVideo ? CreativeType.VIDEO : CreativeType.NATIVE_DISPLAY;
                String omLibraryScriptContent = SCSOpenMeasurementManagerImpl.getOMLibraryScriptContent();
                g.a(partner, "Partner is null");
                g.a(omLibraryScriptContent, "OM SDK JS script content is null");
                g.a(this.adVerificationScriptResources, "VerificationScriptResources is null");
                context = new AdSessionContext(partner, null, omLibraryScriptContent, this.adVerificationScriptResources, AdSessionContextType.NATIVE);
            }
            if (creativeType == CreativeType.DEFINED_BY_JAVASCRIPT) {
                throw new IllegalArgumentException("ImpressionType/CreativeType can only be defined as DEFINED_BY_JAVASCRIPT if Impression Owner is JavaScript");
            }
            if (openMeasurementImpressionType == ImpressionType.DEFINED_BY_JAVASCRIPT) {
                throw new IllegalArgumentException("ImpressionType/CreativeType can only be defined as DEFINED_BY_JAVASCRIPT if Impression Owner is JavaScript");
            }
            AdSessionConfiguration openMeasurementSessionConfiguration = new AdSessionConfiguration(creativeType, openMeasurementImpressionType, owner);
            // Throws when Omid.INSTANCE.a is false, for example when initialize never ran.
            // startSession then returns null.
            if (!Omid.INSTANCE.a) {
                throw new IllegalStateException("Method called before OM SDK activation");
            }
            a adSession = new a(openMeasurementSessionConfiguration, context);
            this.currentAdSession = adSession;
            // A publisher that already has an AdEvents is rejected. Otherwise the new AdEvents is
            // stored both there and in currentAdEvents.
            if (adSession.e.c_2 != null) {
                throw new IllegalStateException("AdEvents already exists for AdSession");
            }
            g.b(adSession);
            AdEvents adEvents = new AdEvents(adSession);
            adSession.e.c_2 = adEvents;
            this.currentAdEvents = adEvents;
            // MediaEvents are created before start() at the end of the constructor. The checks
            // below reject a started session or a second MediaEvents.
            if (creativeType == CreativeType.VIDEO) {
                a videoSession = this.currentAdSession;
                g.a(videoSession, "AdSession is null");
                if (Owner.NATIVE != videoSession.b_2.mediaEventsOwner) {
                    throw new IllegalStateException("Cannot create MediaEvents for JavaScript AdSession");
                }
                if (videoSession.f) {
                    throw new IllegalStateException("AdSession is started");
                }
                g.b(videoSession);
                AdSessionStatePublisher publisher = videoSession.e;
                if (publisher.d != null) {
                    throw new IllegalStateException("MediaEvents already exists for AdSession");
                }
                // The same MediaEvents object is stored in the publisher's d and in this session.
                this.currentMediaEvents = publisher.d = new MediaEvents(videoSession);
            }
            // attach the ad view to this session and detach it from any other session using it
            a session = this.currentAdSession;
            // Skipped when session.g_2 is true or the view is already attached. Otherwise the view
            // is wrapped anew, publisher.f_2 is set to the current System.nanoTime() and
            // publisher.e is set to 1.
            if (!session.g_2 && (View) session.d.get() != adView) {
                session.d = new com.iab.omid.library.smartadserver1.weakreference.a(adView);
                AdSessionStatePublisher publisher = session.e;
                publisher.f_2 = System.nanoTime();
                publisher.e = 1;
                // Every other entry in c.c.a whose d holds this same view has d cleared, so only
                // this one keeps the view.
                Collection collection = Collections.unmodifiableCollection(c.c.a);
                if (collection != null && !collection.isEmpty()) {
                    for (a otherSession : (Collection<a>) collection) {
                        if (otherSession != session && (View) otherSession.d.get() == adView) {
                            otherSession.d.clear();
                        }
                    }
                }
            }
            // Runs last, after events and the view are attached, because the MediaEvents setup
            // above refuses a started session.
            this.currentAdSession.start();
        }

        public final void addFriendlyObstruction(int purpose, View view) {
            // The work runs later on the main looper, so failures there never reach the caller.
            SCSUtil.getMainLooperHandler().post(new SCSOpenMeasurementManagerImpl$AdViewSessionImpl$5(this, purpose, view));
        }

        public final void onVideoFullScreen(boolean isFullScreen) {
            // Posts nothing on display sessions, which have no MediaEvents.
            if (this.currentMediaEvents != null) {
                SCSUtil.getMainLooperHandler().post(new SCSOpenMeasurementManagerImpl$AdViewSessionImpl$16(this, isFullScreen));
            }
        }

        /** Hands one event to the OM SDK's media events; a session without them, or that refuses it, is left as is. */
        private void mediaEvent(java.util.function.Consumer<MediaEvents> event) {
            // Failures are logged at debug level and not rethrown, so a rejected event never
            // interrupts the player.
            MediaEvents mediaEvents = this.currentMediaEvents;
            if (mediaEvents != null) {
                try {
                    event.accept(mediaEvents);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    SCSLog.getSharedInstance().logDebug("SCSOpenMeasurementManagerImpl", "Can not send Open Measurement SDK media event: " + e.getMessage());
                }
            }
        }

        /**
         * The quartile, complete and volume calls all go through mediaEvent, so on non-video
         * sessions they do nothing. setVolume passes the value on without a range check here.
         */
        public final void trackFirstQuartile() {
            mediaEvent(MediaEvents::firstQuartile);
        }

        public final void trackMidpoint() {
            mediaEvent(MediaEvents::midpoint);
        }

        public final void trackThirdQuartile() {
            mediaEvent(MediaEvents::thirdQuartile);
        }

        public final void onVideoComplete() {
            mediaEvent(MediaEvents::complete);
        }

        public final void setVolume(float volume) {
            mediaEvent(mediaEvents -> mediaEvents.volumeChange(volume));
        }

        /** The ad is loaded; skipOffset is the delay before it may be closed. */
        public final void onAdLoaded(float skipOffset) {
            // skipOffset is not forwarded. Only IllegalStateException is logged; other exceptions
            // reach the caller.
            try {
                this.currentAdEvents.loaded();
            } catch (IllegalStateException e) {
                SCSLog.getSharedInstance().logDebug("SCSOpenMeasurementManagerImpl", "Can not send Open Measurement SDK loaded event: " + e.getMessage());
            }
        }

        public final void videoImpression() {
            try {
                // Goes through AdEvents, so it works for display sessions as well as video
                // sessions.
                this.currentAdEvents.impressionOccurred();
            } catch (IllegalStateException e) {
                SCSLog.getSharedInstance().logDebug("SCSOpenMeasurementManagerImpl", "Can not send Open Measurement SDK impression: " + e.getMessage());
            }
        }

        /** Posted when the video starts: its impression. */
        public static final class ImpressionStartedTask implements Runnable {
            private final AdViewSessionImpl session;

            public ImpressionStartedTask(AdViewSessionImpl session) {
                this.session = session;
            }

            @Override
            public void run() {
                // This is the only task that does not need MediaEvents.
                session.videoImpression();
            }
        }

        /** Posted when the video starts: its duration in seconds and its volume. */
        public static final class VolumeUpdateTask implements Runnable {
            private final AdViewSessionImpl session;
            private final float duration;
            private final float volume;

            public VolumeUpdateTask(AdViewSessionImpl session, float duration, float volume) {
                this.session = session;
                this.duration = duration;
                this.volume = volume;
            }

            @Override
            public void run() {
                // Passes duration and volume unchanged. On display sessions this does nothing.
                session.mediaEvent(mediaEvents -> mediaEvents.start(duration, volume));
            }
        }

        /** Posted when the video is clicked. */
        public static final class ClickRunnable implements Runnable {
            private final AdViewSessionImpl session;

            public ClickRunnable(AdViewSessionImpl session) {
                this.session = session;
            }

            @Override
            public void run() {
                session.mediaEvent(MediaEvents::adUserInteraction);
            }
        }

        /** Posted when a paused video plays again. */
        public static final class PlayRunnable implements Runnable {
            private final AdViewSessionImpl session;

            public PlayRunnable(AdViewSessionImpl session) {
                this.session = session;
            }

            @Override
            public void run() {
                session.mediaEvent(MediaEvents::resume);
            }
        }

        /** Posted when the renderer pauses the video. */
        public static final class SessionResumeRunnable implements Runnable {
            private final AdViewSessionImpl session;

            public SessionResumeRunnable(AdViewSessionImpl session) {
                this.session = session;
            }

            @Override
            public void run() {
                // Sends pause, whatever the class name says. PlayRunnable is the one that sends
                // resume.
                session.mediaEvent(MediaEvents::pause);
            }
        }

        /** Posted when the renderer is destroyed before its video has ended: the video was skipped. */
        public static final class SessionFinishRunnable implements Runnable {
            private final AdViewSessionImpl session;

            public SessionFinishRunnable(AdViewSessionImpl session) {
                this.session = session;
            }

            @Override
            public void run() {
                // Reported as skipped, not complete.
                session.mediaEvent(MediaEvents::skipped);
            }
        }

        /**
         * Holds the session's lock and then the manager's lock, in that order. Removing the map
         * entry first makes getSession return null right away.
         */
        public final synchronized void stopSession() {
            synchronized (this.manager) {
                this.manager.adViewSessionMap.remove(this.adView);
            }
            if (this.currentAdSession != null) {
                // currentAdSession is set by any constructor that returned, so the finish work is
                // posted and runs later on the main looper.
                SCSUtil.getMainLooperHandler().post(new SCSOpenMeasurementManagerImpl$AdViewSessionImpl$1(this));
            }
            try {
                // Blocks the calling thread for 100 ms after posting, whether or not anything was
                // posted.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
