/*
 * Turns a JSON string value into its UTF-8 bytes for Gson; any other JSON value, including null,
 * numbers, objects and arrays, yields null.
 */
package fi.selbenix.maggio.library.news;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class NewsArticleContentHtmlDeserializer implements JsonDeserializer<byte[]> {

    @Override
    public byte[] deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {

        if (jsonElement != null && jsonElement.isJsonPrimitive()) {
            JsonPrimitive jsonPrimitive = jsonElement.getAsJsonPrimitive();
            if (jsonPrimitive.isString()) {
                String asString = jsonPrimitive.getAsString();
                Charset charset = StandardCharsets.UTF_8;
                // Non-ASCII characters take more than one byte here, e.g. the one-character string
                // "ä" becomes two bytes.
                return asString.getBytes(charset);
            }
        }
        return null;
    }
}
