/*
 * Creates a LiveAudioNowPlayingProvider by reflection through the named class's no-argument
 * constructor. It returns null when the class is absent, cannot be constructed or does not
 * implement the interface, because every Throwable, including a failed cast, is caught.
 */
package fi.selbenix.maggio.library.integrations;

import fi.selbenix.booklibraryui.liveaudio.LiveAudioNowPlayingProvider;

public final class FlavorLiveAudioNowPlayingProviderLoader {
    public static final int $stable = 0;
    private static final String IMPLEMENTATION_CLASS_NAME = "fi.selbenix.maggio.library.integrations.FlavorLiveAudioNowPlayingProvider";
    public static final FlavorLiveAudioNowPlayingProviderLoader INSTANCE = new FlavorLiveAudioNowPlayingProviderLoader();

    private FlavorLiveAudioNowPlayingProviderLoader() {
    }

    public final LiveAudioNowPlayingProvider load() {
        try {
            Object newInstance = Class.forName(IMPLEMENTATION_CLASS_NAME).getDeclaredConstructor().newInstance();
            return (LiveAudioNowPlayingProvider) newInstance;
        } catch (Throwable unused) {
            return null;
        }
    }
}
