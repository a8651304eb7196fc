/*
 * Maps each MediaType constant to a lowercase JSON string and back for Gson, so stored positions
 * carry "epub", "audio" or "epub3". Any other string, or input that yields no string, ends in a
 * JsonParseException.
 */
package fi.selbenix.booklibraryui.position;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class MediaTypeSerialization implements JsonSerializer<MediaType>, JsonDeserializer<MediaType> {
    @Override
    public JsonElement serialize(MediaType src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == null) {
            return null;
        }
        switch (src) {
            case EPUB:
                return new JsonPrimitive("epub");
            case AUDIO:
                return new JsonPrimitive("audio");
            case EPUB3:
                return new JsonPrimitive("epub3");
        }
        // Reached only if a MediaType constant has no case above, so a new constant needs a case
        // here and in deserialize.
        throw new kotlin.NoWhenBranchMatchedException();
    }

    @Override
    public MediaType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json != null) {
            String value = json.getAsString();
            if (value != null) {
                // Matching is exact and case-sensitive, so "EPUB" fails just like an unknown word.
                switch (value) {
                    case "epub":
                        return MediaType.EPUB;
                    case "audio":
                        return MediaType.AUDIO;
                    case "epub3":
                        return MediaType.EPUB3;
                }
                throw new JsonParseException("Invalid media type string '" + value + "'");
            }
        }

        // Reached when json is null or gives back a null string.
        throw new JsonParseException("Invalid media type value '" + json + "'");
    }
}
