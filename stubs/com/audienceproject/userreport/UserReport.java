package com.audienceproject.userreport;

import android.content.Context;

/**
 * Plain stand-in for the UserReport audience-measurement service SDK (AudienceProject; no registry
 * serves it), with the members the app calls, so the app's UserReport logger runs: it keeps the
 * anonymity setting and sends no tracked view anywhere.
 */
public class UserReport {
    private static UserReport instance;

    private boolean anonymousTracking;
    public final Track track = new Track();

    private UserReport(boolean anonymousTracking) {
        this.anonymousTracking = anonymousTracking;
    }

    public static synchronized UserReport getInstance(Context context, String publisherId, String mediaId, boolean anonymousTracking) {
        if (instance == null) {
            instance = new UserReport(anonymousTracking);
        }
        instance.anonymousTracking = anonymousTracking;
        return instance;
    }

    public boolean getAnonymousTracking() {
        return anonymousTracking;
    }

    public void setAnonymousTracking(boolean anonymousTracking) {
        this.anonymousTracking = anonymousTracking;
    }

    public static class Track {
        public void productViewEvent(String sectionId, boolean anonymous) {
        }

        public void eventsViewEvent(boolean anonymous) {
        }
    }
}
