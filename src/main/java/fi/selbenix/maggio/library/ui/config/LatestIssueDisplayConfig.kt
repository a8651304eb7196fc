/*
 * Display settings for the latest issue: a title font and a default button, mapped by Gson from
 * the "title" and "default_button" keys.
 */
package fi.selbenix.maggio.library.ui.config

import com.google.gson.annotations.SerializedName

import fi.selbenix.common.appconfig.FontConfig

data class LatestIssueDisplayConfig(
    @SerializedName("title")
    val title: FontConfig,
    @SerializedName("default_button")
    val defaultButton: ButtonDisplayConfig,
)
