/*
 * Holds the event name, navigation source, gesture and photo of one gallery event, and when
 * invoked with an attribute map it hands all five to PhotoGalleryAnalyticsKt.buildGalleryEvent and
 * returns the Event built there.
 */
package fi.selbenix.maggio.library.news.photogallery;

import fi.selbenix.maggio.library.news.model.NewsPhoto;

import java.util.Map;

import kotlin.jvm.functions.Function1;

// Turns the attribute map emitted by the analytics Single into a gallery event.
public final class PhotoGalleryAnalyticsKt$$ExternalSyntheticLambda0 implements Function1 {
    public final String eventName;
    public final String navigationSource;
    public final String gesture;
    public final NewsPhoto photo;

    public PhotoGalleryAnalyticsKt$$ExternalSyntheticLambda0(String eventName, String navigationSource, String gesture,
            NewsPhoto photo) {
        this.eventName = eventName;
        this.navigationSource = navigationSource;
        this.gesture = gesture;
        this.photo = photo;
    }

    @Override
    public final Object invoke(Object attributes) {
        // The argument is cast to Map without a check, so a value of any other type throws
        // ClassCastException here.
        Map map = (Map) attributes;
        return PhotoGalleryAnalyticsKt.buildGalleryEvent(eventName, navigationSource, gesture, photo, map);
    }
}
