/*
 * Turns a JSON download-info string into a DownloadInfo wrapped in a three-way Result. Missing or
 * out-of-range fields give InvalidEntitlement. Malformed JSON, an unusable URL or any other
 * exception is logged and gives ParsingFailed.
 */
package fi.selbenix.editions.internal.entitlements

import fi.selbenix.common.Log
import fi.selbenix.common.extensions.optStringOrNull
import java.net.URL
import org.json.JSONObject

internal object DownloadInfoParser {
    
    /**
     * Ok carries the value, and the two object cases separate rejected content from unreadable
     * input.
     */
    sealed class Result {
        data class Ok(val downloadInfo: DownloadInfo) : Result()
        object InvalidEntitlement : Result()
        object ParsingFailed : Result()
    }

    fun parse(downloadInfoJson: String): Result {
        try {
            val json = JSONObject(downloadInfoJson)
            val rawArchiveUrl = json.optStringOrNull("archive_url")
            val rawMetadataUrl = json.optStringOrNull("metadata_url")
            val variantName = json.optStringOrNull("variant_name")
            // optInt yields 0 for an absent field, so a missing version is caught by the below-1
            // check.
            val metadataVersion = json.optInt("metadata_version")
            val archiveVersion = json.optInt("package_version")
            val iv = json.optStringOrNull("iv")
            val key = json.optStringOrNull("key")
            val dataIv = json.optStringOrNull("source_iv")
            // && binds tighter than ||, so the ivs only cause a rejection when both are missing:
            // iv present with source_iv absent passes.
            if (rawArchiveUrl == null || rawMetadataUrl == null || iv == null && dataIv == null ||
                key == null || metadataVersion < 1 || archiveVersion < 1) {
                return Result.InvalidEntitlement
            }
            val archiveUrl = URL(rawArchiveUrl)
            val metadataUrl = URL(rawMetadataUrl)
            val downloadInfo = DownloadInfo(archiveUrl, metadataUrl, variantName, metadataVersion, archiveVersion, iv, key, dataIv)
            return Result.Ok(downloadInfo)
        } catch (t: Exception) {
            Log.error(t)
            return Result.ParsingFailed
        }
    }

}
