/*
 * Tracks video ad events. The constructor first runs the superclass setup with an empty map. It
 * then pulls the video events out of the inherited events list into videoEvents and sorts them
 * once with the SCSVideoTrackingEventManager$1 comparator. Last, it records the IAB frameworks
 * string, the shared library info and the application package name.
 */
package com.callara.displaysdk.tracking.video;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSTrackingEvent;
import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSTrackingEventDefaultFactory;
import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSTrackingEventManager;
import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSVideoTrackingEvent;
import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSVideoTrackingEventManager$1;
import com.callara.displaysdk.coresdkdisplay.util.SCSAppUtil;
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;
import com.callara.displaysdk.util.SASLibraryInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Base implementation for the video tracking event manager.
 */
public final class SASVideoTrackingEventManagerImpl extends SCSTrackingEventManager {

    /**
     * Filled and sorted only inside the constructor. Each entry is also present in the inherited
     * events list.
     */
    @NonNull
    public final ArrayList<SCSVideoTrackingEvent> videoEvents = new ArrayList<>();

    @NonNull
    public final String iabFrameworksString;

    @NonNull
    public final SASLibraryInfo sasLibraryInfo;

    @Nullable
    public final String appBundle;

    public SASVideoTrackingEventManagerImpl(@NonNull final SCSTrackingEventDefaultFactory defaultFactory, @NonNull final String iabFrameworksString) {
        // A new empty HashMap is always passed as the second superclass argument, so callers of
        // this constructor cannot supply their own.
        super(defaultFactory, new HashMap<>());
        // keep only the video events with a valid offset, sorted
        synchronized (this) {
            // The cast requires the inherited events field to be an ArrayList. Any other list type
            // makes construction fail with a ClassCastException.
            for (SCSTrackingEvent event : (ArrayList<SCSTrackingEvent>) events) {
                if (event instanceof SCSVideoTrackingEvent) {
                    SCSVideoTrackingEvent videoEvent = (SCSVideoTrackingEvent) event;
                    // An offset of 0 is kept and an offset of -1 is dropped. Events of other
                    // classes are skipped entirely.
                    if (videoEvent.getEventOffset() >= 0L) {
                        videoEvents.add(videoEvent);
                    }
                }
            }
            Collections.sort(videoEvents, new SCSVideoTrackingEventManager$1());
        }
        this.iabFrameworksString = iabFrameworksString;
        this.sasLibraryInfo = SASLibraryInfo.INSTANCE;
        // This is null if no application context has been recorded yet. appBundle is then null
        // instead of holding a package name.
        Context applicationContext = SCSUtil.lastKnownApplicationContext;
        this.appBundle = applicationContext != null
                ? SCSAppUtil.getSharedInstance(applicationContext).packageName : null;
    }

}
