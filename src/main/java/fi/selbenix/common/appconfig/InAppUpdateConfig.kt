/*
 * Carries in-app update settings. Each field has both Gson and kotlinx.serialization annotations
 * naming the same snake_case key, so either library fills the same fields. The key names give both
 * thresholds in days.
 */
package fi.selbenix.common.appconfig

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class InAppUpdateConfig(
    @SerializedName("enabled")
    @SerialName("enabled")
    public val isEnabled: Boolean,
    @SerializedName("flexible_update_threshold_days")
    @SerialName("flexible_update_threshold_days")
    public val flexibleUpdateThreshold: Int,
    @SerializedName("immediate_update_threshold_days")
    @SerialName("immediate_update_threshold_days")
    public val immediateUpdateThreshold: Int
)
