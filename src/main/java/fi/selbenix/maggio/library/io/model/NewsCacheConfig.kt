/*
 * Holds Gson-mapped news caching options, where manual caching counts as off unless manual_enabled
 * is true.
 */
package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName

data class NewsCacheConfig(
    @SerializedName("manual_enabled")
    private val manualEnabled: Boolean?,
    @SerializedName("manual_explanation")
    val manualCachingExplanation: String?,
) {
    /**
     * Gson leaves the field null when the key is absent, so null reads as false.
     */
    val isManualCachingEnabled: Boolean
        get() = manualEnabled ?: false

    companion object {
        fun default(): NewsCacheConfig =
            NewsCacheConfig(
                manualEnabled = false,
                manualCachingExplanation = null,
            )
    }
}
