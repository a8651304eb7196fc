/*
 * Classifies a link string by running the supplied JavaScript source in an embedded engine and
 * mapping the JSON object it returns onto a UniversalLinkParserResult. parse is the public entry
 * point: it calls tryParse and turns any exception into None after a debug log. tryParse evaluates
 * the script on every call, reads "result_type", and builds the matching result only when that
 * type's key fields are present, otherwise None. Each parser owns one engine, and both close and
 * invalidate close it.
 */
package fi.selbenix.maggio.library.util

import com.google.gson.Gson
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.javascript.JavaScriptEngine
import org.json.JSONObject
import java.net.URL

public class UniversalLinkParser(public val universalLinkParserJs: String) : AutoCloseable {
    private val jsEngine: JavaScriptEngine = JavaScriptEngine()

    /**
     * The script text is joined with a trailing call, so the script must define a global function
     * named parse that takes the link string. Any output that is not a non-blank string, or that
     * is the text "null" or "undefined", yields None.
     */
    private fun tryParse(input: String): UniversalLinkParserResult {
        // The input is passed to the script as a quoted, escaped string literal.
        val output = this.jsEngine.evaluate("""$universalLinkParserJs
 JSON.stringify(parse(${JSONObject.quote(input)}));""")
        if (output !is String) {
            return UniversalLinkParserResult.None
        }

        if (output.isBlank() || output == "null" || output == "undefined") {
            return UniversalLinkParserResult.None
        }

        // Output that is not a JSON object makes this constructor throw, and parse then returns
        // None.
        val json = JSONObject(output)
        // optString gives "" for a missing key, which falls through to else and yields None.
        return when (json.optString("result_type")) {
            "none" -> UniversalLinkParserResult.None
            "article" -> when {
                json.has("id") -> UniversalLinkParserResult.Article(id = json.getString("id"))
                else -> UniversalLinkParserResult.None
            }
            "book" -> when {
                // If Guid.newGuid yields null for the id string, the result is None rather than a
                // Book.
                json.has("book_id") -> json.getString("book_id")
                    .let(Guid.Companion::newGuid)
                    ?.let(UniversalLinkParserResult::Book)
                    ?: UniversalLinkParserResult.None
                else -> UniversalLinkParserResult.None
            }
            "audio" -> when {
                // title is read with getString, so an audio result without a title throws and
                // parse returns None. miniplayerTitle falls back to title when ifNotNullOrBlank
                // yields null, and a malformed cover_art_url also throws inside URL and ends as
                // None.
                json.has("url") -> UniversalLinkParserResult.LiveAudio(
                    url = json.getString("url"),
                    isLive = json.optBoolean("is_live", false),
                    fullPlayer = json.optBoolean("full_player", false),
                    title = json.getString("title"),
                    subtitle = json.optString("subtitle").ifNotNullOrBlank(),
                    miniplayerTitle = json.optString("miniplayer_title").ifNotNullOrBlank() ?: json.getString("title"),
                    coverArtUrl = json.optString("cover_art_url").ifNotNullOrBlank()?.let(::URL)
                )
                else -> UniversalLinkParserResult.None
            }
            "open_app" -> UniversalLinkParserResult.OpenApp(url = input)
            "web_view_asset" -> when {
                json.has("name") -> UniversalLinkParserResult.WebViewAsset(
                    name = json.optString("name"),
                    fragment = json.optString("fragment").ifNotNullOrBlank()
                )
                else -> UniversalLinkParserResult.None
            }
            "section_front" -> when {
                // An "id" wins over "url". When only "url" is present it must be a JSON object, or
                // getJSONObject throws.
                json.has("id") -> UniversalLinkParserResult.SectionFront(tabId = json.getString("id"))
                json.has("url") -> {
                    val url = json.getJSONObject("url")
                    val path = url.optString("path")
                    // Missing params parse as "{}", giving an empty map. Gson reads JSON numbers
                    // in an untyped map as Double.
                    val params = Gson().fromJson(url.optJSONObject("params")?.toString() ?: "{}", HashMap::class.java)
                        as? Map<String, Any>
                        ?: emptyMap()
                    UniversalLinkParserResult.SectionFrontUrl(
                        path = path,
                        params = params,
                        url = input,
                    )
                }
                else -> UniversalLinkParserResult.None
            }
            "section_asset" -> when {
                json.has("name") -> UniversalLinkParserResult.SectionAsset(
                    name = json.optString("name")
                )
                else -> UniversalLinkParserResult.None
            }
            "edition" -> when {
                // An "id" takes precedence over "title". page_number defaults to 1 in both cases.
                json.has("id") -> UniversalLinkParserResult.Edition.Id(
                    id = json.optString("id"),
                    page = json.optInt("page_number", 1)
                )
                json.has("title") -> UniversalLinkParserResult.Edition.Title(
                    title = json.optString("title"),
                    productTag = json.optString("product_tag"),
                    page = json.optInt("page_number", 1),
                )
                else -> UniversalLinkParserResult.None
            }
            "podcast" -> when {
                json.has("series_id") -> UniversalLinkParserResult.Podcast(
                    seriesId = json.getString("series_id"),
                    episodeId = json.optString("episode_id").ifNotNullOrBlank(),
                )
                else -> UniversalLinkParserResult.None
            }
            "podcast_episode_guid" -> when {
                // The mode "play" selects Play. Any other value, including a missing one, selects
                // OpenDetailView.
                json.has("id") -> UniversalLinkParserResult.PodcastEpisode(
                    id = json.getString("id"),
                    mode = when (json.optString("mode").ifNotNullOrBlank()) {
                        "play" -> UniversalLinkParserResult.PodcastEpisode.Mode.Play
                        else -> UniversalLinkParserResult.PodcastEpisode.Mode.OpenDetailView
                    }
                )
                else -> UniversalLinkParserResult.None
            }
            "podcast_feed_channel_link" -> when {
                json.has("url") -> UniversalLinkParserResult.PodcastSeries(
                    url = json.getString("url")
                )
                else -> UniversalLinkParserResult.None
            }
            else -> UniversalLinkParserResult.None
        }
    }

    override fun close() {
        invalidate()
    }

    public fun invalidate() {
        return this.jsEngine.close()
    }

    /**
     * Catches every Exception from evaluation, JSON reading or URL building and reports it as
     * None.
     */
    public fun parse(input: String): UniversalLinkParserResult {
        return try {
            this.tryParse(input)
        } catch (error: Exception) {
            Log.debug("Error evaluating js $error")
            UniversalLinkParserResult.None
        }
    }
}
