/*
 * Deserializes a JSON array into a list of NewsAsset objects, skipping JSON null entries with a
 * warning instead of adding them.
 */
package fi.selbenix.maggio.library.news;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.news.model.NewsAsset;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class NewsAssetListDeserializer implements JsonDeserializer<List<? extends NewsAsset>> {

    private static final String nullElementMessage() {
        return "Null elements in news asset list";
    }

    public static String createNullElementMessage() {
        return nullElementMessage();
    }

    /**
     * A plain Gson with no registered adapters, so elements are parsed without any custom adapters
     * held by the outer deserialization context.
     */
    private final Gson gson = new Gson();

    @Override
    public List<NewsAsset> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        // A null element gives a null list; an element that is not an array makes getAsJsonArray
        // throw.
        if (jsonElement == null) {
            return null;
        }
        ArrayList<NewsAsset> arrayList = new ArrayList<>();
        // Example: [a, null, b] yields two assets and one warning, with the remaining elements
        // kept in order.
        for (JsonElement element : jsonElement.getAsJsonArray()) {
            if (!(element instanceof JsonNull)) {
                NewsAsset asset = this.gson.fromJson(element, NewsAsset.class);
                arrayList.add(asset);
            } else {
                Log.warn(nullElementMessage());
            }
        }
        return arrayList;
    }
}
