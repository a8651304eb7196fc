/*
 * Merges several news feed JSON documents into one by running a JavaScript merge function that is
 * supplied at runtime. The "articles" list of each feed is pulled out, and the lists are embedded
 * as a JSON literal in a script that calls merge(feeds). The stringified {"articles": ...} object
 * is returned. Null comes back when there are no feeds, no function, the script fails, or the
 * result is unusable.
 */
package fi.selbenix.maggio.library.localnews;

import fi.selbenix.common.Log;
import fi.selbenix.common.analytics.http.AnalyticsJsonWrapperArray;
import fi.selbenix.common.extensions.JSONKt;
import fi.selbenix.common.javascript.JavaScriptEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class LocalNewsFeedsMerger {
    public static final int $stable = 0;
    private final Function0<String> functionProvider;

    public LocalNewsFeedsMerger(Function0<String> functionProvider) {
        this.functionProvider = functionProvider;
    }

    public final String merge(List<String> feedJsonStrings) {
        if (feedJsonStrings.isEmpty()) {
            return null;
        }
        // The function source is fetched on every call, so it can differ between merges.
        String mergeFunction = this.functionProvider.invoke();
        if (mergeFunction == null) {
            return null;
        }
        JavaScriptEngine javaScriptEngine = new JavaScriptEngine();
        Collection articleLists = new ArrayList();
        for (String feedJson : feedJsonStrings) {
            List articles = null;
            // Feeds that fail to parse or have no articles list are skipped. As a result, merge
            // can receive fewer lists than inputs, or none at all.
            try {
                Object obj = JSONKt.toAnyMap(new JSONObject(feedJson)).get("articles");
                List candidate = obj instanceof List ? (List) obj : null;
                if (candidate != null) {
                    articles = candidate;
                }
            } catch (Throwable e) {
                Log.warn(e);
            }
            if (articles != null) {
                articleLists.add(articles);
            }
        }
        // The provided script defines merge(feeds), which is applied to the article lists.
        String script = "\n            " + mergeFunction + "\n\n            var feeds = " + new AnalyticsJsonWrapperArray(articleLists) + "\n\n            var mergedFeed = { \"articles\" : merge(feeds) }\n\n            JSON.stringify(mergedFeed)\n        \n        ";
        String result;
        try {
            Object evaluate = javaScriptEngine.evaluate(script);
            result = (String) evaluate;
        } catch (Exception e) {
            Log.error(e);
            // The engine is closed on both the failure path and the success path.
            javaScriptEngine.close();
            return null;
        }
        javaScriptEngine.close();
        // A result of undefined, the text null, or a blank string is treated as no merged feed.
        if (result == null || result.equals("undefined") || result.equals("null") || StringsKt.isBlank(result)) {
            return null;
        }
        return result;
    }
}
