/*
 * Parses an asset's tile mosaic from JSON into an overall size and a list of pieces, each placing
 * a cropped region of a page tile at a destination point. Validation is all or nothing, so any bad
 * field in the header or in any piece logs an error and parse returns null.
 */
package fi.selbenix.editions.reader.reflow

import fi.selbenix.common.Log
import fi.selbenix.editions.reader.model.Size
import fi.selbenix.editions.reader.reflow.EditionsReflowPlanKt.dictionary
import fi.selbenix.editions.reader.reflow.EditionsReflowPlanKt.integer
import fi.selbenix.editions.reader.reflow.EditionsReflowPlanKt.numbers
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

class ReflowAssetMDF private constructor(
    val size: Size,
    val pieces: List<Piece>,
) {
    data class Piece(
        val page: String,
        val tile: Int,
        val tileX: Int,
        val tileY: Int,
        val crop: ReflowRect,
        val dest: ReflowPoint,
    )

    companion object {
        fun parse(json: JsonObject?): ReflowAssetMDF? {
            if (json == null) return null
            // Both size numbers must be above zero, so a zero or negative width or height rejects
            // the mosaic.
            val value = numbers(json["size"], 2)?.takeIf { v -> v.all { it > 0.0 } }
            val pieces = (json["pieces"] as? JsonArray)?.takeIf { it.isNotEmpty() }
            if (value == null || pieces == null) {
                Log.error("reflow: asset.mdf requires a positive size and nonempty pieces")
                return null
            }
            val parsed = pieces.mapIndexed { index, it ->
                val value = it as? JsonObject
                val page = value?.let { jsonString(it["page"]) }
                val tile = value?.let { integer(it["tile"]) }?.takeIf { it >= 0 }
                val xy = value?.let { numbers(it["tile_xy"], 2) }
                val tileX = xy?.let { integer(it[0]) }
                val tileY = xy?.let { integer(it[1]) }
                // Crop arrives as two corners x0, y0, x1, y1, and the second corner must lie
                // strictly right of and below the first.
                val crop = value?.let { numbers(it["crop"], 4) }?.takeIf { value -> value[2] > value[0] && value[3] > value[1] }
                val dest = value?.let { numbers(it["dest"], 2) }
                if (page == null || tile == null || tileX == null || tileY == null || crop == null || dest == null) {
                    Log.error("reflow: asset.mdf.pieces[$index] has an invalid page, tile, or geometry")
                    // mapIndexed is inline, so this return leaves parse itself rather than just
                    // the lambda, and pieces parsed so far are discarded.
                    return null
                }
                // Corners become an origin plus a size, so crop [10, 20, 50, 80] gives
                // ReflowRect(10, 20, 40, 60).
                Piece(page, tile, tileX, tileY, ReflowRect(crop[0], crop[1], crop[2] - crop[0], crop[3] - crop[1]), ReflowPoint(dest[0], dest[1]))
            }
            return ReflowAssetMDF(Size(value[0].toFloat(), value[1].toFloat()), parsed)
        }
    }
}
