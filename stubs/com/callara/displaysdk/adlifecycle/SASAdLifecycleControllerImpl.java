// Stand-in for the display-ad SDK's ad lifecycle controller (the tree's copy of the SDK lacks it;
// no registry serves the SDK), written from its callers: it fires the ad's impression and click
// pixels once, its video tracking events by name, its viewability pixels from the viewability
// statuses it is told, and hands expand, close and unload to the ad view controller.
package com.callara.displaysdk.adlifecycle;

import android.os.SystemClock;
import android.view.View;

import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSTrackingEvent;
import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSTrackingEventManager;
import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSViewabilityTrackingEventManager$EventProgression;
import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus;
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager;
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants;
import com.callara.displaysdk.model.SASAd;
import com.callara.displaysdk.tracking.viewability.SASViewabilityTrackingEvent;
import com.callara.displaysdk.tracking.viewability.SASViewabilityTrackingEventManagerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SASAdLifecycleControllerImpl implements SASAdLifecycleController {

    /** Told when the ad view is expanded or collapsed and when its viewability changes. */
    public interface AdViewListener {
        void onAdViewExpanded();

        void onAdViewCollapsed();

        void onViewabilityStatusChanged(SCSViewabilityStatus status);
    }

    public final SASAdViewController adViewController;
    private final SASAd ad;
    private final SCSTrackingEventManager videoTrackingEventManager;
    public final SASViewabilityTrackingEventManagerImpl viewabilityTrackingEventManager;
    private final List<AudioPlaybackListener> audioPlaybackListeners = new ArrayList<>();
    private final List<SCSViewabilityTrackingEventManager$EventProgression> pendingViewabilityEvents = new ArrayList<>();
    private AdViewListener adViewListener;
    private boolean impressionCounted;

    public SASAdLifecycleControllerImpl(SASAdViewController adViewController, SASAd ad,
            SCSTrackingEventManager videoTrackingEventManager,
            SASViewabilityTrackingEventManagerImpl viewabilityTrackingEventManager) {
        this.adViewController = adViewController;
        this.ad = ad;
        this.videoTrackingEventManager = videoTrackingEventManager;
        this.viewabilityTrackingEventManager = viewabilityTrackingEventManager;
        if (viewabilityTrackingEventManager != null) {
            long id = 0;
            for (SCSTrackingEvent event : viewabilityTrackingEventManager.events) {
                if (event instanceof SASViewabilityTrackingEvent) {
                    SCSViewabilityTrackingEventManager$EventProgression progression = new SCSViewabilityTrackingEventManager$EventProgression();
                    progression.id = id++;
                    progression.event = (SASViewabilityTrackingEvent) event;
                    pendingViewabilityEvents.add(progression);
                }
            }
        }
    }

    public void setAdViewListener(AdViewListener adViewListener) {
        this.adViewListener = adViewListener;
    }

    /** Throws when the controller has no ad view controller to act on. */
    public void assertIsConfigured() {
        if (adViewController == null) {
            throw new IllegalStateException("The ad lifecycle controller has no ad view controller");
        }
    }

    @Override
    public List<AudioPlaybackListener> getAudioPlaybackListenerList() {
        return audioPlaybackListeners;
    }

    @Override
    public SASAdViewController getAdViewController() {
        return adViewController;
    }

    @Override
    public void onVideoEvent(SCSConstants.VideoEvent event, long position) {
        if (videoTrackingEventManager != null) {
            videoTrackingEventManager.trackEvent(new HashMap<>(), new HashMap<>(), event.eventName);
        }
    }

    /** The impression pixels fire once; an ad whose markup holds them fires none. */
    @Override
    public void onImpression() {
        if (impressionCounted) {
            return;
        }
        impressionCounted = true;
        if (!Boolean.TRUE.equals(ad.isImpressionPixelInAdMarkup())) {
            callPixels(ad.getImpressionPixelUrls());
        }
    }

    /**
     * Fires the click pixels and tells the ad view controller. True when the click leads somewhere:
     * the given URL or the ad's click-through URL.
     */
    public boolean onAdClicked(String url) {
        callPixels(ad.getClickPixelUrls());
        adViewController.onAdClicked();
        String target = url != null && !url.isEmpty() ? url : ad.getClickThroughUrl();
        return target != null && !target.isEmpty();
    }

    public void onAdViewExpanded() {
        if (adViewListener != null) {
            adViewListener.onAdViewExpanded();
        }
    }

    public void onAdViewCollapsed() {
        if (adViewListener != null) {
            adViewListener.onAdViewCollapsed();
        }
    }

    /**
     * Adds the time since the last status to each pending viewability pixel while the ad shows
     * enough of itself; a pixel fires once its exposition time is reached in one run.
     */
    public void onViewabilityStatusChange(SCSViewabilityStatus status) {
        if (viewabilityTrackingEventManager != null) {
            long now = SystemClock.elapsedRealtime();
            SCSViewabilityStatus previous = viewabilityTrackingEventManager.currentViewabilityStatus;
            long elapsed = previous != null && previous.viewable ? now - viewabilityTrackingEventManager.previousTimestamp : 0L;
            viewabilityTrackingEventManager.progressTime += elapsed;
            for (Iterator<SCSViewabilityTrackingEventManager$EventProgression> it = pendingViewabilityEvents.iterator(); it.hasNext(); ) {
                double area = previous != null && previous.viewable ? previous.percentage : 0.0;
                if (viewabilityTrackingEventManager.updateViewabilityStatusForEvent(it.next(), area, elapsed)) {
                    it.remove();
                }
            }
            viewabilityTrackingEventManager.currentViewabilityStatus = status;
            viewabilityTrackingEventManager.previousTimestamp = now;
        }
        if (adViewListener != null) {
            adViewListener.onViewabilityStatusChanged(status);
        }
    }

    @Override
    public void onAudioPlaybackStart() {
        for (AudioPlaybackListener listener : audioPlaybackListeners) {
            listener.onAudioPlaybackStart();
        }
    }

    @Override
    public void onAudioPlaybackStop() {
        for (AudioPlaybackListener listener : audioPlaybackListeners) {
            listener.onAudioPlaybackStop();
        }
    }

    @Override
    public void closeAdView() {
        adViewController.closeAdView(false);
    }

    @Override
    public void stopViewabilityTracking(boolean clearPendingEvents) {
        if (viewabilityTrackingEventManager != null && viewabilityTrackingEventManager.timer != null) {
            viewabilityTrackingEventManager.timer.cancel();
            viewabilityTrackingEventManager.timer = null;
        }
        if (clearPendingEvents) {
            pendingViewabilityEvents.clear();
        }
    }

    public void unloadAd(View adView) {
        adViewController.unloadAd(adView);
    }

    private static void callPixels(List<?> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        SCSPixelManager pixelManager = SCSPixelManager.getSharedInstance(null);
        for (Object url : urls) {
            if (url instanceof String) {
                pixelManager.callPixel((String) url);
            }
        }
    }
}
