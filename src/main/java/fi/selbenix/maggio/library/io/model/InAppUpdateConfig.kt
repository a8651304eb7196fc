package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName

/**
 * An [InAppUpdateConfig] defines configuration for the users' ability to update the application within it.
 */
data class InAppUpdateConfig(
    /**
     * Whether in-app updates are enabled.
     */
    @SerializedName("enabled")
    val isEnabled: Boolean,
    /**
     * Threshold in days for a flexible in-app update.
     */
    @SerializedName("flexible_update_threshold_days")
    val flexibleUpdateThreshold: Int,
    /**
     * Threshold in days for an immediate in-app update.
     */
    @SerializedName("immediate_update_threshold_days")
    val immediateUpdateThreshold: Int,
)
