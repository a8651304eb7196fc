/*
 * Wraps the latest-issue display settings, which Gson reads from the "latest_issue" key.
 */
package fi.selbenix.maggio.library.ui.config

import com.google.gson.annotations.SerializedName

data class LibraryEditionsDisplayConfig(
    @SerializedName("latest_issue")
    val latestIssue: LatestIssueDisplayConfig,
)
