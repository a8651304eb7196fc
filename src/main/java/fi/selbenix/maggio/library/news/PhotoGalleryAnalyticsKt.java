/*
 * Records photo gallery analytics. The three public entry points, for opening the slideshow,
 * viewing a slide and closing it, differ only in event name and all route through
 * sendGalleryEvent. That method builds an event from the navigation source, the gesture and the
 * article attributes, adds fixed photo fields plus any entries parsed from the photo's JSON
 * analytics data, and writes the event to LibraryAnalytics.
 */
package fi.selbenix.maggio.library.news;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import fi.selbenix.common.analytics.Event;
import fi.selbenix.maggio.library.event.LibraryAnalytics;
import fi.selbenix.maggio.library.news.model.NewsPhoto;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class PhotoGalleryAnalyticsKt {

    public static final void onGalleryOpen(@NonNull String navigationSource, @NonNull String gesture, @NonNull Map<String, ? extends Object> articleAttributes, @NonNull NewsPhoto photo) {
        Intrinsics.checkNotNullParameter(navigationSource, "navigationSource");
        Intrinsics.checkNotNullParameter(gesture, "gesture");
        Intrinsics.checkNotNullParameter(articleAttributes, "articleAttributes");
        Intrinsics.checkNotNullParameter(photo, "photo");
        sendGalleryEvent("Article: Open slideshow", navigationSource, gesture, articleAttributes, photo);
    }

    public static final void onGalleryPhotoView(@NonNull String navigationSource, @NonNull String gesture, @NonNull Map<String, ? extends Object> articleAttributes, @NonNull NewsPhoto photo) {
        Intrinsics.checkNotNullParameter(navigationSource, "navigationSource");
        Intrinsics.checkNotNullParameter(gesture, "gesture");
        Intrinsics.checkNotNullParameter(articleAttributes, "articleAttributes");
        Intrinsics.checkNotNullParameter(photo, "photo");
        sendGalleryEvent("Article: Slide view", navigationSource, gesture, articleAttributes, photo);
    }

    public static final void onGalleryClose(@NonNull String navigationSource, @NonNull String gesture, @NonNull Map<String, ? extends Object> articleAttributes, @NonNull NewsPhoto photo) {
        Intrinsics.checkNotNullParameter(navigationSource, "navigationSource");
        Intrinsics.checkNotNullParameter(gesture, "gesture");
        Intrinsics.checkNotNullParameter(articleAttributes, "articleAttributes");
        Intrinsics.checkNotNullParameter(photo, "photo");
        sendGalleryEvent("Article: Close slideshow", navigationSource, gesture, articleAttributes, photo);
    }

    private static final void sendGalleryEvent(@NonNull String eventName, @NonNull String navigationSource, @NonNull String gesture, @NonNull Map<String, ? extends Object> articleAttributes, @NonNull NewsPhoto photo) {
        Event e = Event.Companion.create(eventName).withAttribute("NavigationSource", navigationSource).withAttribute("Gesture", gesture);
        Iterator iterator = articleAttributes.entrySet().iterator();

        // Article attributes are added after NavigationSource and Gesture and before the photo
        // fields.
        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            e = e.withAttribute((String)entry.getKey(), entry.getValue());
        }

        Event event = addPhotoAttributes(e, photo);
        // Runs only once every attribute has been added; a parse failure in addPhotoAttributes
        // means nothing is written.
        LibraryAnalytics.INSTANCE.write(event);
    }

    private static final Event addPhotoAttributes(Event event, NewsPhoto photo) {
        // required_by_html is sent as the string 1 or 0 rather than as a boolean.
        event = event.withAttribute("photo.remote_url", photo.getUrl()).withAttribute("photo.caption", photo.getCaption()).withAttribute("photo.local_name", photo.getLocalName()).withAttribute("photo.publisher_remote_url", photo.getPublisherUrl()).withAttribute("photo.required_by_html", photo.getRequiredByHtml() ? "1" : "0");
        String data = photo.getAnalyticsData();
        // With no analytics data, only the five fixed photo attributes are added.
        if (data != null) {
            Map<String, Object> analyticsData;
            try {
                // Parses the JSON string into a map; for example {"slot":"top","rank":2} adds
                // photo.analytics_data.slot = top and photo.analytics_data.rank = 2. Invalid JSON
                // is rethrown unchecked, so it reaches the caller of onGalleryOpen,
                // onGalleryPhotoView or onGalleryClose.
                analyticsData = new ObjectMapper().readValue(data, new TypeReference<HashMap<String, Object>>() {
                });
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
            // Jackson returns null for a JSON null literal, and this check skips that case.
            if (analyticsData != null) {
                Iterator iterator = analyticsData.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    Object key = entry.getKey();
                    // Values keep their parsed Jackson types, so nested objects or arrays are
                    // passed on as maps or lists.
                    Object value = entry.getValue();
                    if (key instanceof String) {
                        event = event.withAttribute("photo.analytics_data." + (String)key, value);
                    }
                }
            }
        }

        return event;
    }
}
