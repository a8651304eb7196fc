// Stand-in for the Open Measurement (OM) SDK that the display-ad SDK bundles (no registry serves it),
// written from the ad SDK's calls. A video session's media events: the player's start with its duration and volume,
// and the name of the last playback event (quartiles, pause, resume, volume, click, skip, complete).
package com.iab.omid.library.smartadserver1.adsession.media;

import com.iab.omid.library.smartadserver1.adsession.a;
import com.iab.omid.library.smartadserver1.utils.g;

public final class MediaEvents {
    private final a adSession;
    public float duration;
    public float volume;
    public boolean fullScreen;
    public String lastEvent;

    public MediaEvents(a adSession) {
        this.adSession = adSession;
    }

    public void start(float duration, float volume) {
        if (duration <= 0.0f) {
            throw new IllegalArgumentException("Invalid Media duration");
        }
        if (volume < 0.0f || volume > 1.0f) {
            throw new IllegalArgumentException("Invalid Media volume");
        }
        g.b(adSession);
        this.duration = duration;
        this.volume = volume;
    }

    public void playerStateChange(boolean fullScreen) {
        g.b(adSession);
        this.fullScreen = fullScreen;
    }

    private void event(String name) {
        g.b(adSession);
        lastEvent = name;
    }

    public void firstQuartile() { event("firstQuartile"); }

    public void midpoint() { event("midpoint"); }

    public void thirdQuartile() { event("thirdQuartile"); }

    public void complete() { event("complete"); }

    public void pause() { event("pause"); }

    public void resume() { event("resume"); }

    public void skipped() { event("skipped"); }

    public void adUserInteraction() { event("click"); }

    public void volumeChange(float volume) {
        if (volume < 0.0f || volume > 1.0f) {
            throw new IllegalArgumentException("Invalid Media volume");
        }
        event("volumeChange");
        this.volume = volume;
    }
}
