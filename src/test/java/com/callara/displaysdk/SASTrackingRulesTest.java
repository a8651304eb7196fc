/*
 * Drives the tracking managers directly and reads the URLs they would fire from the shared pixel
 * manager's pending list. The first test feeds timed visibility samples to the viewability manager
 * and checks when its pixel queues and how num1 is filled. The second fires named video events
 * twice each to separate consumable events from repeatable ones. The third parses VAST tracking
 * nodes and checks that the video manager orders them by offset.
 */
package com.callara.displaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSTrackingEvent;
import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSTrackingEventDefaultFactory;
import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSViewabilityTrackingEventManager$EventProgression;
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager;
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager$HttpPixel;
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastTrackingEvent;
import com.callara.displaysdk.tracking.video.SASVideoTrackingEvent;
import com.callara.displaysdk.tracking.video.SASVideoTrackingEventManagerImpl;
import com.callara.displaysdk.tracking.viewability.SASViewabilityTrackingEventManagerImpl;
import com.callara.displaysdk.tracking.viewability.SASViewabilityTrackingEvent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The SDK's tracking rules: when a viewability pixel fires, and how tracked events fire and are
 * consumed. The device is offline, so fired pixels wait in the pixel manager's queue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SASTrackingRulesTest {

    /**
     * The process-wide shared instance; its pending list is what every test inspects.
     */
    private SCSPixelManager pixelManager;

    @Before
    public void offlinePixelManager() {
        Context context = RuntimeEnvironment.getApplication();
        // Removing the active network info is what makes the device offline, and it is done before
        // any test fires a pixel.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pixelManager = SCSPixelManager.getSharedInstance(context);
        // The shared instance outlives a single test, so pixels left by an earlier test are
        // dropped here.
        pixelManager.mPendingPixels.clear();
    }

    /**
     * Maps each pending entry to its URL in queue order, so assertions can compare whole lists.
     */
    private List<String> queuedPixels() {
        List<String> urls = new ArrayList<>();
        for (Object pixel : pixelManager.mPendingPixels) {
            urls.add(((SCSPixelManager$HttpPixel) pixel).pixelUrl);
        }
        return urls;
    }

    @Test
    public void viewabilityPixelFiresOnceAfterOneUnbrokenVisibleRun() {
        // The event needs 2000 ms of unbroken visibility with at least half the area on screen.
        SASViewabilityTrackingEvent event =
                new SASViewabilityTrackingEvent("viewcount", "https://t.example/v?num1=0&x=1", 2000L, 0.5);
        SASViewabilityTrackingEventManagerImpl manager = new SASViewabilityTrackingEventManagerImpl(
                new SCSTrackingEventDefaultFactory(Arrays.<SCSTrackingEvent>asList(event)), new HashMap<>());
        // This progress time of 1500 ms is what the fired pixel reports: num1=0 becomes num1=1.5,
        // in seconds.
        manager.progressTime = 1500L;
        SCSViewabilityTrackingEventManager$EventProgression progression = new SCSViewabilityTrackingEventManager$EventProgression();
        progression.event = event;

        // 0.6 is visible, but 1500 ms is short of 2000, so nothing fires yet.
        assertFalse(manager.updateViewabilityStatusForEvent(progression, 0.6, 1500L));
        // dropping under the area threshold restarts the run
        assertFalse(manager.updateViewabilityStatusForEvent(progression, 0.4, 500L));
        assertEquals(0L, progression.currentDuration);
        // 0.5 equals the threshold and still counts, so the new run reaches 1500 ms.
        assertFalse(manager.updateViewabilityStatusForEvent(progression, 0.5, 1500L));
        assertTrue(queuedPixels().isEmpty());
        // 1500 + 500 = 2000 ms completes the run, so this call returns true and queues the pixel.
        assertTrue(manager.updateViewabilityStatusForEvent(progression, 0.9, 500L));

        // the viewcount pixel carries the progress time in seconds, and fires only once
        assertEquals(Arrays.asList("https://t.example/v?num1=1.5&x=1"), queuedPixels());
        manager.updateViewabilityStatusForEvent(progression, 0.9, 500L);
        assertEquals(1, queuedPixels().size());
    }

    @Test
    public void eventsFireByNameConsumableOnesOnce() {
        // The third argument is true for start and false for pause. The assertion below expects
        // start once and pause twice.
        SASVideoTrackingEvent start = new SASVideoTrackingEvent("start", "https://t.example/start", true);
        SASVideoTrackingEvent pause = new SASVideoTrackingEvent("pause", "https://t.example/pause?ts=t&", false);
        SASViewabilityTrackingEventManagerImpl manager = new SASViewabilityTrackingEventManagerImpl(
                new SCSTrackingEventDefaultFactory(Arrays.<SCSTrackingEvent>asList(start, pause)), new HashMap<>());
        HashMap<String, String> dynamic = new HashMap<>();
        // The key ts={t}& matches the URL's ts=t& segment and puts 42 where t was, as the expected
        // URL shows.
        dynamic.put("ts={t}&", "42");

        manager.trackEvent(dynamic, new HashMap<>(), "start");
        manager.trackEvent(dynamic, new HashMap<>(), "start");
        manager.trackEvent(dynamic, new HashMap<>(), "pause");
        manager.trackEvent(dynamic, new HashMap<>(), "pause");

        assertEquals(Arrays.asList("https://t.example/start", "https://t.example/pause?ts=42&",
                "https://t.example/pause?ts=42&"), queuedPixels());
    }

    @Test
    public void vastProgressEventsAreOrderedByTheirOffset() throws Exception {
        // The offsets are given out of order, 10 s before 5 s, so the sort is observable.
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
                "<TrackingEvents><Tracking event=\"progress\" offset=\"00:00:10\">https://t.example/10s</Tracking>"
                        + "<Tracking event=\"progress\" offset=\"00:00:05\">https://t.example/5s</Tracking></TrackingEvents>")))
                .getElementsByTagName("Tracking");
        SASVideoTrackingEventManagerImpl manager = new SASVideoTrackingEventManagerImpl(new SCSTrackingEventDefaultFactory(
                Arrays.<SCSTrackingEvent>asList(new SCSVastTrackingEvent(nodes.item(0)), new SCSVastTrackingEvent(nodes.item(1)))), "");

        // The 5 s entry, second in the XML, comes first.
        assertEquals("https://t.example/5s", manager.videoEvents.get(0).getEventUrl());
        // Offsets are kept in milliseconds, so 00:00:10 becomes 10000.
        assertEquals(10000L, manager.videoEvents.get(1).getEventOffset());
    }
}
