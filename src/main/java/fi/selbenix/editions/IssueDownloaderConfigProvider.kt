package fi.selbenix.editions

import fi.selbenix.common.appconfig.EditionsConfig
import java.net.URL

/** What the issue downloader reads from the editions app config. */
class IssueDownloaderConfigProvider(private val config: EditionsConfig) {
    /** Where each issue's download info comes from (`<this>/<uuid>.json`), named when a download fails. */
    val issueMetadataUrl: URL get() = config.editionsIssueMetadataUrl
}
