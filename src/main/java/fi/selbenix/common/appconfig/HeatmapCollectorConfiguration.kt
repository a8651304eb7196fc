/*
 * Holds the heatmap collector's on/off flag, read from the key enabled.
 */
package fi.selbenix.common.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class HeatmapCollectorConfiguration(
    @SerialName("enabled") public val enabled: Boolean
)
