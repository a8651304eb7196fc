/*
 * Deserializes a NewsFeedClientConfiguration from JSON with Gson in two steps. The JSON is first
 * read into the Raw form through the deserialization context. Raw is then converted with fromRaw,
 * and a null result fails the parse.
 */
package fi.selbenix.maggio.library.news.configuration;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class NewsFeedClientConfigurationDeserializer implements JsonDeserializer<NewsFeedClientConfiguration> {
    @Override // com.google.gson.JsonDeserializer
    public NewsFeedClientConfiguration deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jsonDeserializationContext) {
        // With no context the raw form cannot be read, so the parse fails.
        if (jsonDeserializationContext == null) {
            throw new IllegalStateException("Null context");
        }
        // Raw is a different type, so the context reads it with the Gson instance's own rules and
        // does not call back into this deserializer.
        NewsFeedClientConfiguration.Raw raw = jsonDeserializationContext.deserialize(json, NewsFeedClientConfiguration.Raw.class);
        NewsFeedClientConfiguration configuration = NewsFeedClientConfiguration.Companion.fromRaw(raw);
        if (configuration != null) {
            return configuration;
        }
        // The Raw value is printed with its toString, so the message shows the fields that failed
        // to convert.
        throw new JsonParseException("Couldn't convert raw to NewsFeedClientConfiguration: " + raw);
    }
}
