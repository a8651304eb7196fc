/*
 * Fetches an article by publisher id, runs it through a caller-supplied JavaScript filter and
 * returns the outcome as a JSON object for storing with a bookmark. The response body is decoded
 * as UTF-8 and embedded as a quoted string literal after the filter source. It is then evaluated
 * in a fresh engine, which is closed on every evaluation path. A missing response or body gives
 * null; a failing or empty filter result falls back to the unfiltered body.
 */
package fi.selbenix.maggio.library.news.savedarticles

import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.withOuterScopeContext
import fi.selbenix.common.javascript.JavaScriptEngine
import fi.selbenix.common.sharedstate.SharedStateStorage
import fi.selbenix.maggio.library.news.JavaScriptExtras
import fi.selbenix.maggio.library.news.NewsNetworking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import org.json.JSONObject

class SavedArticlesArticleReader(
    private val filterFunction: String,
    private val newsNetworking: NewsNetworking,
    private val sharedStateStorage: SharedStateStorage,
) {
    suspend fun articleBookmarkValue(publisherId: String): JsonObject? = withOuterScopeContext(
        CoroutineContexts.cpuPool
    ) {
        // A null fetch result ends the read with null rather than an empty object.
        val response = newsNetworking.fetchArticle(publisherId) ?: return@withOuterScopeContext null

        val responseJson = response.data
            ?.toString(Charsets.UTF_8)
            ?: return@withOuterScopeContext null

        // A new engine per call, so no filter state carries over between articles.
        val runner = JavaScriptEngine()
        JavaScriptExtras.installExtras(runner, "SavedArticlesArticleReader.runFilter", sharedStateStorage)

        // JSONObject.quote makes the body a JavaScript string literal, so the filter receives
        // JSON.parse of it; without a filterArticle function the script yields that string
        // unchanged.
        val script =
            """
            $filterFunction
            
            const articleInput = ${JSONObject.quote(responseJson)};

            (typeof filterArticle !== 'undefined') ? JSON.stringify(filterArticle(JSON.parse(articleInput))) : articleInput; 
            """

        val result = try {
            // A non-string result fails the cast and takes the fallback below like any script
            // error.
            runner.evaluate(script) as String
        } catch (error: Exception) {
            Log.debug("error using the transform function")
            Log.error(error)
            runner.close()
            return@withOuterScopeContext Json.decodeFromString(JsonObject.serializer(), responseJson)
        }
        runner.close()
        // These values mean the filter produced nothing usable, so the raw body is decoded
        // instead.
        if (result == "undefined" || result == "null" || result.isBlank()) {
            Log.debug("no results from the transform function")
        } else {
            // Decoding throws if the filter output is not a JSON object; callers must handle that.
            return@withOuterScopeContext Json.decodeFromString(JsonObject.serializer(), result)
        }

        return@withOuterScopeContext Json.decodeFromString(JsonObject.serializer(), responseJson)
    }
}
