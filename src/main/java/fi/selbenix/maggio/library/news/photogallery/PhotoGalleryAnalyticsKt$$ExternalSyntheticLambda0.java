package fi.selbenix.maggio.library.news.photogallery;

import fi.selbenix.maggio.library.news.model.NewsPhoto;

import java.util.Map;

import kotlin.jvm.functions.Function1;

// Turns the attribute map emitted by the analytics Single into a gallery event.
public final class PhotoGalleryAnalyticsKt$$ExternalSyntheticLambda0 implements Function1 {
    /**
     * Hold, in order, the event name, navigation source, gesture and photo given to the
     * constructor.
     */
    public final String f$0;
    public final String f$1;
    public final String f$2;
    public final NewsPhoto f$3;

    public PhotoGalleryAnalyticsKt$$ExternalSyntheticLambda0(String eventName, String navigationSource, String gesture,
            NewsPhoto photo) {
        f$0 = eventName;
        f$1 = navigationSource;
        f$2 = gesture;
        f$3 = photo;
    }

    @Override
    public final Object invoke(Object attributes) {
        NewsPhoto photo = f$3;
        // Assumes the Single emits a Map; any other value throws ClassCastException here.
        Map map = (Map) attributes;
        return PhotoGalleryAnalyticsKt.$r8$lambda$hxcwJ9X8VjWbCzdjm1lvoEXkoA0(f$0, f$1, f$2, photo, map);
    }
}
