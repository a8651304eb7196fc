/*
 * Gson adapter that keeps a JSON value as its raw text in a String field.
 */
package fi.selbenix.maggio.library.util;

import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RawJsonAdapter extends TypeAdapter<String> {
    public void write(@Nullable JsonWriter writer, @NotNull String value) throws IOException {
        if (writer != null) {
            writer.jsonValue(value);
        }
    }

    @NotNull
    public String read(@Nullable JsonReader reader) {
        // Parses any JSON value, including an object or array, and returns its compact serialized
        // text. write emits the string unquoted through jsonValue and does nothing when the writer
        // is null.
        return JsonParser.parseReader(reader).toString();
    }
}
