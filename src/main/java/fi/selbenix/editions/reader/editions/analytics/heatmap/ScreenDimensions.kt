/*
 * Serializable data class holding two integer fields, w and h.
 */
package fi.selbenix.editions.reader.editions.analytics.heatmap

import kotlinx.serialization.Serializable

@Suppress("MemberVisibilityCanBePrivate")
@Serializable
data class ScreenDimensions(
    val w: Int,
    val h: Int,
)
