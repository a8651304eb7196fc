/*
 * Runs the configured JavaScript source against feed data so a script can rewrite an HTTP
 * response, a whole feed or one article. Each public method starts a fresh JavaScriptEngine and
 * installs console, sharedState and uuid through JavaScriptExtras. It then evaluates a script that
 * prepends the source, embeds the input and analytics context as quoted JSON text, and calls
 * mapResponse, filter or filterArticle when defined. A missing function, thrown error or empty
 * result falls back to the unchanged input.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.Log
import fi.selbenix.common.analytics.http.AnalyticsJsonWrapper
import fi.selbenix.common.interfaces.AnalyticsContextProvider
import fi.selbenix.common.javascript.JavaScriptEngine
import fi.selbenix.common.sharedstate.SharedStateStorage
import org.json.JSONObject

class FeedTransformer(private val feedFilterFunctionJs: String, private val analyticsContextProvider: AnalyticsContextProvider, private val sharedStateStorage: SharedStateStorage) {

    /**
     * Recomputed on every call, so the script sees the current analytics context as JSON text.
     */
    private fun contextJson(): String {
        return AnalyticsJsonWrapper(this.analyticsContextProvider.analyticsContext()).toString()
    }

    fun mapResponse(response: FeedHttpResponse, filterIdentifier: String?): FeedHttpResponse {
        val identifier = filterIdentifier
        // Without an identifier no script runs and the response is returned as it came.
        if (identifier == null) {
            Log.debug("mapResponse function can't be used, identifier is null")
            return response
        }
        val feedContext = contextJson()

        // Status and body are packed into one JSON object, the shape mapResponse receives and must
        // return.
        val responseJSON = JSONObject().put("status", response.status).put("body", response.body).toString()

        val javaScriptEngine = JavaScriptEngine()
        JavaScriptExtras.installExtras(javaScriptEngine, "FeedTransformer.mapResponse", sharedStateStorage)

        // JSONObject.quote makes each value a valid JS string literal, so quotes or newlines in
        // the body cannot break the script; JSON.parse turns it back into an object.
        val javaScript =
        """
            $feedFilterFunctionJs
            
            var responseInput = ${JSONObject.quote(responseJSON)};
            var contextJSON = ${JSONObject.quote(feedContext)};

            (typeof mapResponse !== 'undefined') ? JSON.stringify(mapResponse(${JSONObject.quote(identifier)}, JSON.parse(responseInput), JSON.parse(contextJSON))) : responseInput;
        """

        // as? turns a non-String result into null, and errors are logged, not thrown, so either
        // way the original response is kept.
        val mappedResponse = try {
            (javaScriptEngine.evaluate(javaScript) as? String)
        } catch (e: Exception) {
            Log.debug("error using the mapResponse function")
            Log.error(e)
            null
        }
        javaScriptEngine.close()

        // For example, a mapResponse returning null is stringified to "null", which is rejected
        // here and keeps the original response.
        return if (mappedResponse != null && mappedResponse != "undefined" && mappedResponse != "null" && mappedResponse.isNotBlank()) {
            var returnValue = response
            try {
                val obj = JSONObject(mappedResponse)
                // Both keys are required; a status that getInt cannot convert throws and is caught
                // below, leaving the original response.
                if (obj.has("status") && obj.has("body")) {
                    returnValue = FeedHttpResponse(status = obj.getInt("status"), body = requireNotNull(obj.getString("body")))
                } else {
                    Log.warn("Invalid response returned from mapResponse(). Keeping the original response unchanged.")
                }
            } catch(e: Exception) {
                Log.warn("Invalid response returned from mapResponse(). Keeping the original response unchanged.")
            }
            returnValue
        } else {
            Log.debug("no results from the mapResponse function")
            response
        }
    }


    /**
     * Unlike mapResponse, the filter result is returned as raw text without checking that it is
     * JSON.
     */
    fun transform(feed: String, filterIdentifier: String?): String {
        val identifier = filterIdentifier
        if (identifier == null) {
            Log.debug("transform function can't be used, identifier is null")
            // We can keep the input value as a fallback
            return feed
        }
        val feedContext = contextJson()

        val javaScriptEngine = JavaScriptEngine()
        JavaScriptExtras.installExtras(javaScriptEngine, "FeedTransformer.transform", sharedStateStorage)

        val jCode =
        """
            $feedFilterFunctionJs
            
            var feedInput = ${JSONObject.quote(feed)};
            var contextJSON = ${JSONObject.quote(feedContext)};

            (typeof filter !== 'undefined') ? JSON.stringify(filter(${JSONObject.quote(identifier)}, JSON.parse(feedInput), JSON.parse(contextJSON))) : feedInput;
        """

        val filteredFeed = try {
            // The hard cast throws on a null or non-String result, which the catch turns into
            // returning the original feed.
            javaScriptEngine.evaluate(jCode) as String
        } catch (e: Exception) {
            Log.debug("error using the transform function")
            Log.error(e)
            // The engine is closed here because the early return skips the close below.
            javaScriptEngine.close()
            // We can keep the input value as a fallback
            return feed
        }

        javaScriptEngine.close()

        if (filteredFeed == "undefined" || filteredFeed == "null" || filteredFeed.isBlank()) {
            Log.debug("no results from the transform function")
            // We can keep the input value as a fallback
            return feed
        }

        return filteredFeed
    }

    /**
     * Needs no identifier: filterArticle gets only the article and context, so the script always
     * runs.
     */
    fun transformArticle(feed: String): String {
        val feedContext = contextJson()

        val javaScriptEngine = JavaScriptEngine()
        JavaScriptExtras.installExtras(javaScriptEngine, "FeedTransformer.transformArticle", sharedStateStorage)

        val jCode = """
            $feedFilterFunctionJs
            
            var feedInput = ${JSONObject.quote(feed)};
            var contextJSON = ${JSONObject.quote(feedContext)};

            (typeof filterArticle !== 'undefined') ? JSON.stringify(filterArticle(JSON.parse(feedInput), JSON.parse(contextJSON))) : feedInput;            
        """

        val filteredArticle = try {
            javaScriptEngine.evaluate(jCode) as String
        } catch (e: Exception) {
            Log.debug("error using the transform function")
            Log.error(e)
            javaScriptEngine.close()
            // We can keep the input value as a fallback
            return feed
        }

        javaScriptEngine.close()

        if (filteredArticle == "undefined" || filteredArticle == "null" || filteredArticle.isBlank()) {
            Log.debug("no results from the transform function")
            // We can keep the input value as a fallback
            return feed
        }

        return filteredArticle
    }
}
