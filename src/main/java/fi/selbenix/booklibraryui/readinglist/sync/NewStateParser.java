/*
 * Gson adapter that converts NewState to and from the JSON strings "active" and "removed". Reading
 * is lenient: a null element or any other string gives null instead of an error. Writing a null
 * state returns null.
 */
package fi.selbenix.booklibraryui.readinglist.sync;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import kotlin.NoWhenBranchMatchedException;

public final class NewStateParser implements JsonDeserializer<ReadingListEdit.NewState>, JsonSerializer<ReadingListEdit.NewState> {
    @Override // com.google.gson.JsonDeserializer
    public ReadingListEdit.NewState deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
        ReadingListEdit.NewState newState = null;
        String asString = jsonElement != null ? jsonElement.getAsString() : null;
        if (asString != null) {
            // Matching is exact and case-sensitive, so "Active" gives null.
            if (asString.equals("active")) {
                newState = ReadingListEdit.NewState.ACTIVE;
            } else if (asString.equals("removed")) {
                newState = ReadingListEdit.NewState.REMOVED;
            }
        }
        // Null lets edits with unknown states through parsing; later code that matches only ACTIVE
        // or REMOVED skips them.
        return newState;
    }

    @Override // com.google.gson.JsonSerializer
    public JsonElement serialize(ReadingListEdit.NewState newState, Type type, JsonSerializationContext context) {
        if (newState == null) {
            return null;
        }
        switch (newState) {
            case ACTIVE:
                return new JsonPrimitive("active");
            case REMOVED:
                return new JsonPrimitive("removed");
            default:
                // Reached only by a constant other than ACTIVE and REMOVED, and it fails with
                // NoWhenBranchMatchedException.
                throw new NoWhenBranchMatchedException();
        }
    }
}
