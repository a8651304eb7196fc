/*
 * Gson deserializer that picks the concrete NewsItem type from the object's layout style: "ad"
 * gives NewsBannerAd, and any other value gives NewsSectionFeedArticle. Non-object JSON, or an
 * object with neither layout key, throws IllegalStateException through error().
 */
package fi.selbenix.maggio.library.news

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import fi.selbenix.maggio.library.news.banner.NewsBannerAd
import java.lang.reflect.Type

internal class NewsItemTypeDeserializer: JsonDeserializer<NewsItem> {
    private fun hasLayoutStyle(jsonElement: JsonElement): Boolean {
        val jsonObject = jsonElement.asJsonObject
        return jsonObject.has("list_layout_style") || jsonObject.has("layout")
    }

    /**
     * "list_layout_style" wins when both keys exist, e.g.
     * {"list_layout_style":"ad","layout":"grid"} yields "ad".
     */
    private fun layoutStyle(jsonObject: JsonObject): String {
        if (jsonObject.has("list_layout_style")) {
            return jsonObject.get("list_layout_style").asString
        }

        if (jsonObject.has("layout")) {
            return jsonObject.get("layout").asString
        }

        // deserialize only calls this after hasLayoutStyle has passed, so it does not get here
        // from that path.
        error("does not contain layout style")
    }

    override fun deserialize(jsonElement: JsonElement, type: Type, context: JsonDeserializationContext): NewsItem {
        return if (jsonElement.isJsonObject) {
            if (hasLayoutStyle(jsonElement)) {
                val jsonObject = jsonElement.asJsonObject
                // The match is exact and case-sensitive, so "Ad" is deserialized as an article.
                if (layoutStyle(jsonObject) == "ad") {
                    context.deserialize<NewsBannerAd>(jsonElement, NewsBannerAd::class.java)
                } else {
                    context.deserialize<NewsSectionFeedArticle>(jsonElement, NewsSectionFeedArticle::class.java)
                }
            } else {
                error("Wrong format for NewsItem object, \"list_layout_style\" is mandatory.")
            }
        } else {
            error("Not a json object.")
        }
    }
}
