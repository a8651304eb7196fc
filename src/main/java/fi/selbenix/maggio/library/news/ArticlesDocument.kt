/*
 * Gson mapping of a JSON object whose "articles" field holds nullable, loosely typed maps.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.annotations.SerializedName

internal data class ArticlesDocument(
    @SerializedName("articles") val articles: List<MutableMap<String, Any?>?>?
)
