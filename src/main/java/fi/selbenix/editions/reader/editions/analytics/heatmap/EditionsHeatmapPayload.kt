/*
 * Holds one session's heatmap data for an edition as a serializable record with short JSON keys,
 * and encodes it through a Json instance shared by every payload.
 */
package fi.selbenix.editions.reader.editions.analytics.heatmap

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class EditionsHeatmapPayload(
	@SerialName("s")
	val sessionIdentifier: String,
	@SerialName("s_st")
	val sessionStartTimeMS: Long,
	@SerialName("e")
	@Serializable(with = LowercaseStringKSerializer::class)
	val editionId: String,
	@SerialName("p")
	val pages: String,
	@SerialName("rd")
	val rectDataEntries: List<RectData>
) {
	fun toJson(): String = heatmapJson.encodeToString(serializer(), this)

	companion object {
		// ignoreUnknownKeys only matters when decoding, so it does not change what toJson writes.
		private val heatmapJson = Json { ignoreUnknownKeys = true }
	}
}

/**
 * The annotation on editionId needs a class reference, which this Kotlin object provides.
 */
internal object LowercaseStringKSerializer : KSerializer<String> by LowercaseStringSerializer.INSTANCE
