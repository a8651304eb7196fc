/*
 * Builds a NewsPhoto from a JSON object, reading optional fields with defaults and rejecting
 * objects that lack remote_url.
 */
package fi.selbenix.maggio.library.news;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import fi.selbenix.maggio.library.news.model.NewsPhoto;

import java.lang.reflect.Type;

public final class NewsPhotoParser implements JsonDeserializer<NewsPhoto> {
    @Override
    public NewsPhoto deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // An element that is not an object makes getAsJsonObject throw before any field is read.
        JsonObject obj = jsonElement.getAsJsonObject();
        String remoteUrl = NewsPhotoParserKt.parseString("remote_url", obj);
        String caption = NewsPhotoParserKt.parseString("caption", obj);
        String localName = NewsPhotoParserKt.parseString("local_name", obj);
        String publisherRemoteUrl = NewsPhotoParserKt.parseString("publisher_remote_url", obj);
        final JsonElement requiredByHtmlElement = obj.get("required_by_html");
        // An absent required_by_html means true, while an absent scale_to_device_dimensions below
        // means false.
        boolean requiredByHtml = requiredByHtmlElement != null ? requiredByHtmlElement.getAsBoolean() : true;
        final JsonElement analyticsElement = obj.get("analytics_data");
        // analytics_data is kept as raw JSON text, e.g. an object stays serialized instead of
        // being parsed into fields.
        String analyticsData = analyticsElement != null ? analyticsElement.toString() : null;
        final JsonElement scaleToDeviceDimensionsElement = obj.get("scale_to_device_dimensions");
        boolean scaleToDeviceDimensions = scaleToDeviceDimensionsElement != null ? scaleToDeviceDimensionsElement.getAsBoolean() : false;
        if (remoteUrl != null) {
            return new NewsPhoto(remoteUrl, caption, localName, publisherRemoteUrl, requiredByHtml, analyticsData, scaleToDeviceDimensions);
        }
        // Thrown as IllegalStateException rather than JsonParseException, so a caller that catches
        // only parse errors does not catch a missing remote_url.
        throw new IllegalStateException("Invalid NewsArticle dict");
    }
}
