package fi.selbenix.editions.reader.editions.analytics.heatmap

import kotlinx.serialization.Serializable

/**
 * No SerialName is set, so keys stay x, y, w and h. Each value goes through
 * FourDecimalFloatSerializer.
 */
@Serializable
data class NormalizedRect(
	@Serializable(with = FourDecimalFloatSerializer::class)
	val x: Float,
	@Serializable(with = FourDecimalFloatSerializer::class)
	val y: Float,
	@Serializable(with = FourDecimalFloatSerializer::class)
	val w: Float,
	@Serializable(with = FourDecimalFloatSerializer::class)
	val h: Float
)
