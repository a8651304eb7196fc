package fi.selbenix.editions.reader.editions.analytics.heatmap

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * No SerialName is set, so keys stay x, y, w and h. Each value goes through
 * FourDecimalFloatSerializer (through a Kotlin object, which the serialization plugin can name).
 */
@Serializable
data class NormalizedRect(
	@Serializable(with = FourDecimalFloatKSerializer::class)
	val x: Float,
	@Serializable(with = FourDecimalFloatKSerializer::class)
	val y: Float,
	@Serializable(with = FourDecimalFloatKSerializer::class)
	val w: Float,
	@Serializable(with = FourDecimalFloatKSerializer::class)
	val h: Float
)

internal object FourDecimalFloatKSerializer : KSerializer<Float> by FourDecimalFloatSerializer.INSTANCE
