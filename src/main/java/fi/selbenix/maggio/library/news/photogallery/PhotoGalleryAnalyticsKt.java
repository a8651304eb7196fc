/*
 * Builds analytics events for the article photo gallery and writes them through LibraryAnalytics.
 * Each public onGallery method fixes an event name and passes everything to sendGalleryEvent. That
 * method wraps the other arguments in an event factory, maps the given Single of attribute maps
 * through it and writes the mapped Single. createGalleryEvent lays out each event in a set order:
 * navigation source and gesture first, then every entry of the emitted map, then the photo fields,
 * then any keys decoded from the photo's JSON analytics data.
 */
package fi.selbenix.maggio.library.news.photogallery;

import com.fasterxml.jackson.databind.ObjectMapper;

import fi.selbenix.common.analytics.Event;
import fi.selbenix.maggio.library.event.LibraryAnalytics;
import fi.selbenix.maggio.library.news.model.NewsPhoto;
import fi.selbenix.rxjava.Single;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class PhotoGalleryAnalyticsKt {
    /**
     * Follows the same path as the lambda in sendGalleryEvent: the factory's result is cast to
     * Event.
     */
    public static Event $r8$lambda$8CuHwuYgJeI_zhoVdIfSjzpqrY8(PhotoGalleryAnalyticsKt$$ExternalSyntheticLambda0 eventFactory,
            Object attributes) {
        return applyEventFactory(eventFactory, attributes);
    }

    /**
     * Called from the factory's invoke, and forwards its arguments unchanged to
     * createGalleryEvent.
     */
    public static Event buildGalleryEvent(String eventName, String navigationSource, String gesture,
            NewsPhoto photo, Map attributes) {
        return createGalleryEvent(eventName, navigationSource, gesture, photo, attributes);
    }

    public static final void onGalleryOpen(
            String navigationSource,
            String gesture,
            Single<Map<String, Object>> single,
            NewsPhoto photo
    ) {
        sendGalleryEvent("Article: Open slideshow", navigationSource, gesture, single, photo);
    }

    public static final void onGalleryClose(
            String navigationSource,
            String gesture,
            Single<Map<String, Object>> single,
            NewsPhoto photo
    ) {
        sendGalleryEvent("Article: Close slideshow", navigationSource, gesture, single, photo);
    }

    public static final void onGalleryPhotoView(
            String navigationSource,
            String gesture,
            Single<Map<String, Object>> single,
            NewsPhoto photo
    ) {
        sendGalleryEvent("Article: Slide view", navigationSource, gesture, single, photo);
    }

    private static final void sendGalleryEvent(
            final String eventName,
            final String navigationSource,
            final String gesture,
            Single<Map<String, Object>> single,
            final NewsPhoto newsPhoto
    ) {
        final PhotoGalleryAnalyticsKt$$ExternalSyntheticLambda0 eventFactory = new PhotoGalleryAnalyticsKt$$ExternalSyntheticLambda0(
                eventName, navigationSource, gesture, newsPhoto);
        final Single map = single.map(attributes -> applyEventFactory(eventFactory, attributes));
        LibraryAnalytics.INSTANCE.write(map);
    }

    private static final Event createGalleryEvent(
            final String eventName,
            final String navigationSource,
            final String gesture,
            final NewsPhoto newsPhoto,
            Map<String, Object> attributes
    ) {
        Event event = Event.Companion.create(eventName)
                .withAttribute("NavigationSource", navigationSource)
                .withAttribute("Gesture", gesture);
        // Every entry of the emitted map is copied as is, after the two fixed attributes. A null
        // map fails here.
        for (final Map.Entry<String, Object> entry : attributes.entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            event = event.withAttribute(key, value);
        }
        return addPhotoAttributes(event, newsPhoto);
    }

    private static final Event addPhotoAttributes(final Event event, final NewsPhoto newsPhoto) {
        // The boolean requiredByHtml is sent as text, "1" for true and "0" for false. newsPhoto
        // must be non-null, since its getters are called directly.
        Event photoEvent = event.withAttribute("photo.remote_url", newsPhoto.getUrl()).withAttribute("photo.caption", newsPhoto.getCaption()).withAttribute("photo.local_name", newsPhoto.getLocalName()).withAttribute("photo.publisher_remote_url", newsPhoto.getPublisherUrl()).withAttribute("photo.required_by_html", newsPhoto.getRequiredByHtml() ? "1" : "0");
        final String analyticsData = newsPhoto.getAnalyticsData();
        if (analyticsData != null) {
            final Map<?, ?> map;
            try {
                // Parses the analytics data as a JSON object. For example, {"section":"sports"}
                // adds photo.analytics_data.section = sports below, while text that is not a JSON
                // object fails here.
                map = new ObjectMapper().readValue(analyticsData, HashMap.class);
            } catch (IOException e) {
                // sneakyThrow throws the IOException itself, unwrapped and undeclared. The outer
                // throw never runs; it only lets Java treat map as definitely assigned after the
                // catch.
                throw sneakyThrow(e);
            }
            // readValue gives null for the JSON text null, so that case adds no attributes.
            if (map != null) {
                for (final Map.Entry<?, ?> entry : map.entrySet()) {
                    final Object key = entry.getKey();
                    final Object value = entry.getValue();
                    // Only String keys are prefixed and copied; entries with other keys are
                    // dropped.
                    if (key instanceof String) {
                        photoEvent = photoEvent.withAttribute("photo.analytics_data." + key, value);
                    }
                }
            }
        }
        return photoEvent;
    }

    /**
     * Whatever the factory returns is cast to Event, so a factory that returns another type fails
     * with ClassCastException.
     */
    private static final Event applyEventFactory(Function1 eventFactory, Object attributes) {
        return (Event) eventFactory.invoke(attributes);
    }

    // Rethrows a checked exception without wrapping or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
