/*
 * Carries one publication's archive and metadata URLs, their versions, variant name, key and iv
 * strings.
 */
package fi.selbenix.editions.internal.entitlements

import java.net.URL

public data class DownloadInfo(
    val archiveUrl: URL,
    val metadataUrl: URL,
    val variantName: String?,
    val metadataVersion: Int,
    val archiveVersion: Int,
    val iv: String?,
    val decryptKey: String,
    val dataIv: String?
)
