// Stand-in for readium kotlin-toolkit's Locator (org.readium.r2.shared.publication), which no
// registry serves. Written for this app's calls only: a reading position in an EPUB (the resource's
// href, its media type and where in it), kept as JSON for position sync and as a Parcelable for
// saved state.
package org.readium.r2.shared.publication

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.util.Url

@Parcelize
data class Locator(
    val href: Url,
    val type: String,
    val title: String? = null,
    val locations: Locations = Locations(),
) : Parcelable {

    /**
     * Where in the resource: fragments (such as "page=3" or an element id), progression within the
     * resource and totalProgression within the publication (both 0.0 to 1.0), and position, the
     * publication-wide page index from 1.
     */
    @Parcelize
    data class Locations(
        val fragments: List<String> = emptyList(),
        val progression: Double? = null,
        val position: Int? = null,
        val totalProgression: Double? = null,
    ) : Parcelable {
        fun toJSON(): JSONObject = JSONObject().apply {
            if (fragments.isNotEmpty()) put("fragments", JSONArray(fragments))
            progression?.let { put("progression", it) }
            position?.let { put("position", it) }
            totalProgression?.let { put("totalProgression", it) }
        }

        companion object {
            fun fromJSON(json: JSONObject?): Locations {
                if (json == null) return Locations()
                val fragments = json.optJSONArray("fragments")
                    ?.let { array -> (0 until array.length()).mapNotNull { array.optString(it).ifEmpty { null } } }
                    ?: emptyList()
                return Locations(
                    fragments = fragments,
                    progression = json.optDouble("progression").takeUnless { it.isNaN() || it < 0.0 || it > 1.0 },
                    position = json.optInt("position").takeIf { it > 0 },
                    totalProgression = json.optDouble("totalProgression").takeUnless { it.isNaN() || it < 0.0 || it > 1.0 },
                )
            }
        }
    }

    fun toJSON(): JSONObject = JSONObject().apply {
        put("href", href.toString())
        put("type", type)
        title?.let { put("title", it) }
        put("locations", locations.toJSON())
    }

    companion object {
        /** Null when the JSON has no usable href or type. */
        fun fromJSON(json: JSONObject?): Locator? {
            val href = json?.optString("href")?.let { Url(it) } ?: return null
            val type = json.optString("type").ifEmpty { return null }
            return Locator(
                href = href,
                type = type,
                title = json.optString("title").ifEmpty { null },
                locations = Locations.fromJSON(json.optJSONObject("locations")),
            )
        }
    }
}
