/*
 * Holds a banner ad's provider, JSON data, optional fixed height and slot index.
 */
package fi.selbenix.maggio.library.n4k

import kotlinx.serialization.json.JsonElement

data class News4000BannerAd(
    val provider: String,
    val data: JsonElement,
    val staticHeight: Double?,
    val slotIndex: Int,
)
