/*
 * Reads a gzip-compressed JSON stream through ContentDataLoader.readGzippedFile and builds a
 * PageTextModel from it. Null comes back when the JSON cannot be read or the parse throws.
 */
package fi.selbenix.editions.reader.loading;

import fi.selbenix.common.Log;
import fi.selbenix.editions.reader.model.PageTextModel;

import java.io.InputStream;

import org.json.JSONObject;

public final class PageTextModelLoaderKt {
    public static final PageTextModel loadPageTextModel(InputStream inputStream) {
        if (inputStream == null)
            throw new NullPointerException("inputStream");

        PageTextModel textModel = null;

        JSONObject jsonObject = ContentDataLoader.readGzippedFile(inputStream);

        if (jsonObject == null) {
            return null;
        }

        // Any Throwable from parsing is logged and leaves the result null, so callers see null
        // rather than an exception.
        try {
            textModel = PageTextModel.Companion.parse(jsonObject);
        } catch (Throwable e) {
            Log.warn(e);
        }

        return textModel;
    }
}
