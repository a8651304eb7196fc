/*
 * Turns a JSON object into an ornament that holds only a file name, returning null when the object
 * or its file entry is absent.
 */
package fi.selbenix.editions.reader.reflow

import fi.selbenix.common.Log
import kotlinx.serialization.json.JsonObject

/** An ornament referring to an asset file. */
public class ReflowOrnament private constructor(
    public val file: String,
) {
    public companion object {
        public fun parse(json: JsonObject?): ReflowOrnament? {
            // A null object yields null without logging; only a missing file name is logged as an
            // error.
            json ?: return null
            val file = jsonString(json["file"])
            if (file == null) {
                Log.error("reflow: an asset or ornament requires a file name")
                return null
            }
            return ReflowOrnament(file = file)
        }
    }
}
