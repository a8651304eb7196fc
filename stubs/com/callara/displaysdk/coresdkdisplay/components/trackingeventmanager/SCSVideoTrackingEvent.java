// Stand-in for the display-ad SDK's video tracking event contract (no registry serves the SDK):
// a tracking event with a playback offset in milliseconds, by which the video manager sorts them.
package com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager;

public interface SCSVideoTrackingEvent extends SCSTrackingEvent {
    long getEventOffset();
}
