/*
 * Builds an immutable reflow plan from UTF-8 JSON bytes, returning null after logging an error
 * when the root is not an object, the format tag differs, or atlas.places is missing or holds a
 * bad entry. Only the private constructor called from parse creates instances. Blocks, article,
 * page background and atlas file are read leniently with defaults, while atlas places are
 * validated strictly.
 */
package fi.selbenix.editions.reader.reflow

import fi.selbenix.common.Log
import fi.selbenix.editions.reader.reflow.EditionsReflowPlanKt.dictionary
import fi.selbenix.editions.reader.reflow.EditionsReflowPlanKt.numbers
import fi.selbenix.editions.reader.reflow.EditionsReflowPlanKt.reflowInkRGB
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class ReflowPlan private constructor(
    val article: String,
    val background: Int,
    val blocks: List<ReflowBlock>,
    val atlasFile: String?,
    val atlasPlaces: Map<String, ReflowRect>,
) {
    companion object {
        const val FORMAT = "reflow-plan/1"

        fun parse(bytes: ByteArray): ReflowPlan? {
            val root = runCatching {
                Json.decodeFromString(JsonElement.serializer(), String(bytes, Charsets.UTF_8))
            }.getOrNull() as? JsonObject ?: run {
                Log.error("reflow: article JSON must be an object")
                return null
            }
            // A missing format key passes; a present one that does not read as exactly FORMAT,
            // including a non-string, is rejected.
            if (root["format"]?.let { jsonString(it) != FORMAT } == true) {
                Log.error("reflow: article JSON has an unsupported format")
                return null
            }
            val places = ((root["atlas"] as? JsonObject)?.get("places") as? JsonObject)?.let { source ->
                val parsed = HashMap<String, ReflowRect>()
                for ((name, value) in source.entries) {
                    val coordinates = numbers(value, 4)
                    // The negated comparisons also reject NaN sizes, since NaN >= 0.0 is false;
                    // one bad entry aborts the whole parse through the non-local return out of
                    // let.
                    if (coordinates == null || !(coordinates[2] >= 0.0) || !(coordinates[3] >= 0.0)) {
                        Log.error("reflow: atlas.places[$name] requires four finite numbers and a nonnegative size")
                        return null
                    }
                    parsed[name] = ReflowRect(coordinates[0], coordinates[1], coordinates[2], coordinates[3])
                }
                parsed
            } ?: run {
                Log.error("reflow: article JSON requires atlas.places")
                return null
            }
            // Non-object entries in blocks are skipped, a missing id becomes empty and a missing
            // kind becomes text; the later cast of atlas to JsonObject cannot fail because places
            // was only found inside an atlas object.
            return ReflowPlan(
                blocks = (root["blocks"] as? JsonArray ?: emptyList())
                    .mapNotNull { it as? JsonObject }
                    .map { block ->
                        ReflowBlock(
                            id = jsonString(block["id"]).orEmpty(),
                            kind = jsonString(block["kind"]) ?: "text",
                            treatment = ReflowTreatment(
                                scrim = ((block["treatment"] as? JsonObject)?.get("gallery") as? JsonObject)
                                    ?.let { jsonString(it["scrim"]) }
                            ),
                            asset = ReflowAsset.parse(dictionary(block["asset"], "block.asset")),
                            ornament = ReflowOrnament.parse(
                                dictionary(block["ornament"], "block.ornament")
                            ),
                        )
                    },
                article = jsonString(root["article"]).orEmpty(),
                background = reflowInkRGB(
                    jsonString(((root["page"] as? JsonObject)?.get("background"))) ?: "#ffffff"
                ),
                atlasFile = jsonString(((root["atlas"] as JsonObject)["file"])),
                atlasPlaces = places,
            )
        }
    }
}
