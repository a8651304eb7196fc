/*
 * Parses an asset or ornament from JSON into a required file name plus an optional MDF tile
 * mosaic.
 */
package fi.selbenix.editions.reader.reflow

import fi.selbenix.common.Log
import fi.selbenix.editions.reader.reflow.EditionsReflowPlanKt.dictionary
import kotlinx.serialization.json.JsonObject

/** An asset or ornament file and its optional MDF tile mosaic. */
class ReflowAsset private constructor(
    val file: String,
    val mdf: ReflowAssetMDF?,
) {
    companion object {
        fun parse(json: JsonObject?): ReflowAsset? {
            if (json == null) return null
            val file = jsonString(json["file"])
            // Without a file name the whole asset is rejected, even if an mdf block is present.
            if (file == null) {
                Log.error("reflow: an asset or ornament requires a file name")
                return null
            }
            // An mdf block that is absent or fails to parse leaves mdf null but still keeps the
            // asset.
            return ReflowAsset(file, ReflowAssetMDF.parse(dictionary(json["mdf"], "asset.mdf")))
        }
    }
}
