package fi.selbenix.booklibraryui.books;

import androidx.annotation.Nullable;

import fi.selbenix.common.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the table of contents that the native reading context gives as JSON: an array of entries,
 * each with its name, target identifier, start position and child entries.
 */
final class TocParser {
    private TocParser() {
    }

    /** The contents, or null when the JSON cannot be read. */
    @Nullable
    static Toc parseTocFromJSONString(@Nullable String json) {
        if (json == null) {
            return null;
        }
        try {
            return new Toc(entries(new JSONArray(json)));
        } catch (JSONException e) {
            Log.error("Reading the table of contents failed", e);
            return null;
        }
    }

    private static List<TocEntry> entries(@Nullable JSONArray array) throws JSONException {
        List<TocEntry> entries = new ArrayList<>();
        if (array == null) {
            return entries;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            JSONObject position = entry.getJSONObject("positionMarker");
            entries.add(new TocEntry(
                    entry.getString("name"),
                    entry.getString("targetIdentifier"),
                    new PositionMarker(
                            position.getLong("chapterIndex"),
                            position.getLong("paragraphIndex"),
                            position.getLong("spanIndex"),
                            position.getLong("characterIndex")),
                    entries(entry.optJSONArray("children"))));
        }
        return entries;
    }
}
