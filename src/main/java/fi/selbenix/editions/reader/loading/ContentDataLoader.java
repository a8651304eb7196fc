/*
 * Turns a gzip-compressed JSON page document into a ContentData holding its link areas and
 * crossword model. loadContentData decompresses and parses the stream with readGzippedFile, builds
 * a ContentDataLink for each entry of the "links" array through parseLink and parseRect, and hands
 * the whole "feat" object to Gson through parseCrosswords. Bad link entries are logged and
 * dropped, not fatal. Null comes back when the stream cannot be read as gzipped JSON or carries
 * neither links nor a crosswords feature.
 */
package fi.selbenix.editions.reader.loading;

import android.graphics.RectF;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import fi.selbenix.common.Log;
import fi.selbenix.editions.reader.crosswords.CrosswordsPageModel;
import fi.selbenix.editions.reader.model.ContentData;
import fi.selbenix.editions.reader.model.ContentDataLink;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentDataLoader {

    /**
     * Converts the org.json object into a Gson tree through its string form, then binds that tree
     * to CrosswordsPageModel. Null input and any binding exception both give null, so the caller
     * gets a ContentData without a crosswords model instead of an error.
     */
    private CrosswordsPageModel parseCrosswords(JSONObject featsJSON) {

        if (featsJSON == null) {
            return null;
        }

        Gson                 gson           = new GsonBuilder().create();
        Type                 pageModelType  = new TypeToken<CrosswordsPageModel>() {}.getType();
        JsonObject           jsonObj        = (JsonObject) new JsonParser().parse(featsJSON.toString());
        CrosswordsPageModel  pageModel      = null;

        try {
            pageModel = gson.fromJson(jsonObj, pageModelType);
        } catch(Exception e) {
            return null;
        }

        return pageModel;
    }

    /**
     * Decodes the decompressed bytes with the platform default charset and reads them in
     * 10240-char chunks. Closing the reader also closes the wrapped GZIP and caller streams, so
     * the caller's stream is consumed here. Any failure, such as non-gzip input or malformed JSON,
     * is logged and returns null.
     */
    public static JSONObject readGzippedFile(InputStream inputStream) {
        InputStreamReader reader = null;
        try {
            StringWriter szdOut = new StringWriter();
            reader = new InputStreamReader(new GZIPInputStream(inputStream));
            int charCount;
            char[] buffer = new char[1024 * 10];

            while ((charCount = reader.read(buffer)) > 0)
                szdOut.write(buffer, 0, charCount);

            String jsonString = szdOut.toString();
            reader.close();
            szdOut.close();

            return new JSONObject(jsonString);
        } catch (Exception e) {
            Log.warn(e);
            return null;
        } finally {
            // Closes again on every path, so the stream is also released when reading or JSON
            // parsing throws.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public ContentData loadContentData(InputStream inputStream) {
        ArrayList<ContentDataLink>      linkEntries = null;
        JSONObject                      jsonObject = readGzippedFile(inputStream);

        if (jsonObject == null) {
            return null;
        }

        // The crosswords flag needs a "crosswords" key inside a "feat" object. A "feat" without it
        // does not, by itself, keep the document from being returned as null.
        boolean hasLinks = jsonObject.has("links");
        boolean hasFeats = jsonObject.has("feat");
        boolean hasCrosswords = hasFeats && jsonObject.optJSONObject("feat") != null
                && jsonObject.optJSONObject("feat").has("crosswords");

        if (!hasLinks && !hasCrosswords) {
            return null;
        }

        JSONArray linksJSON = jsonObject.optJSONArray("links");

        // A missing or empty "links" array leaves linkEntries null, not an empty list.
        if (linksJSON != null && linksJSON.length() > 0) {
            linkEntries = new ArrayList<>();

            for (int i = 0; i < linksJSON.length(); i++) {
                ContentDataLink entry = parseLink(linksJSON.optJSONObject(i));
                if (entry != null) {
                    linkEntries.add(entry);
                } else {
                    Log.warn("Invalid link in JSON at path, JSON: '" + linksJSON + "', index " + i + ".");
                }
            }
        }

        // The whole "feat" object is parsed, not only its "crosswords" member. When "feat" is
        // absent this is null and so is the model.
        JSONObject featsJSON = jsonObject.optJSONObject("feat");

        CrosswordsPageModel pageModel = parseCrosswords(featsJSON);

        return new ContentData(linkEntries, pageModel);
    }

    /**
     * Requires an "r" array and a "u" string. The rectangle is validated before the URL, and any
     * failure logs and returns null, which the caller skips.
     */
    public ContentDataLink parseLink(JSONObject entryJSON) {
        if (entryJSON == null) {
            return null;
        }
        JSONArray rectArray = entryJSON.optJSONArray("r");

        if (rectArray == null) {
            Log.warn("Link JSON is missing rect '" + entryJSON + "'.");
            return null;
        }

        String urlStr = entryJSON.optString("u");

        if (urlStr == null) {
            Log.warn("Link JSON is missing URL '" + entryJSON + "'.");
            return null;
        }

        RectF rect = parseRect(rectArray);

        if (rect == null) {
            return null;
        }

        URL url;

        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            Log.warn("Malformed URL '" + urlStr + "'.");
            return null;
        }

        ContentDataLink result = new ContentDataLink();
        result.setArea(rect);
        result.setURL(url);
        return result;
    }

    /**
     * Example: [10, 20, 100, 50] gives a RectF with left 10, top 20, right 110, bottom 70.
     */
    public RectF parseRect(JSONArray rectArray) {
        // Check data, expecting four non-negative values (width and height also > 0.0)
        if (rectArray == null) {
            return null;
        }
        if (rectArray.length() != 4) {
            Log.warn("Expected 4 values, array is: '" + rectArray + "'.");
            return null;
        }
        for (int i = 0; i < 4; i++) {
            // A missing or non-numeric entry reads as the -1.0 default and fails the non-negative
            // check. Indexes 2 and 3 (width, height) must also be strictly positive.
            double value = rectArray.optDouble(i, -1.0);
            if ((value == -1.0) || (value < 0.0) || (i >= 2 && value <= 0.0)) {
                Log.warn("Invalid value at index " + i + ", array is: '" + rectArray + "'.");
                return null;
            }
        }

        float x = (float) rectArray.optDouble(0);
        float y = (float) rectArray.optDouble(1);
        float width = (float) rectArray.optDouble(2);
        float height = (float) rectArray.optDouble(3);

        return new RectF(x, y, x + width, y + height);
    }
}
