/*
 * Supports DASH playback with DRM by loading a manifest's format with its DRM init data, choosing
 * a ClearKey or Widevine scheme from it, and reporting failures. formatFromManifest supplies the
 * Format that drmScheme searches.
 */
package fi.selbenix.booklibraryui.audiobooks

import androidx.media3.common.C
import androidx.media3.common.DrmInitData
import androidx.media3.common.Format
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.cronet.CronetDataSource
import androidx.media3.exoplayer.dash.DashUtil

import fi.selbenix.common.extensions.toAndroidUri
import fi.selbenix.common.utils.RichieErrorReporting

import java.net.URL
import java.net.UnknownHostException
import java.util.UUID

private const val ACCESS_DOMAIN: String = "fi.selbenix.audiobooks"

/**
 * Keeps the latest ClearKey or Widevine entry and returns it as soon as it matches uuid. Otherwise
 * it returns the last supported entry, or null. Example: for entries [Widevine, ClearKey] with an
 * unsupported uuid, it returns ClearKey.
 */
internal fun Format?.drmScheme(uuid: UUID): DrmInitData.SchemeData? {
    var scheme: DrmInitData.SchemeData? = null
    for (i in 0 until (this?.drmInitData?.schemeDataCount ?: 0)) {
        val schemeData = this?.drmInitData?.get(i) ?: continue
        if (schemeData.uuid == C.CLEARKEY_UUID || schemeData.uuid == C.WIDEVINE_UUID) {
            scheme = schemeData
        }
        if (scheme?.uuid == uuid) {
            return scheme
        }
    }
    return scheme
}

internal fun DataSource.Factory.formatFromManifest(url: URL): Format? {
    val dataSource = createDataSource()
    val dashManifest = DashUtil.loadManifest(dataSource, url.toAndroidUri())

    // Only the first period is read.
    val period = dashManifest.getPeriod(0)

    // Format of the first video (or else audio) representation, with the DRM data from its initialization segment
    return DashUtil.loadFormatWithDrmInitData(dataSource, period)
}

internal fun sendErrorReport(message: String, exception: Exception) {
    val cause = exception.cause
    val nestedCause = cause?.cause
    // Applies only when the exception's cause is a Cronet open failure caused by
    // UnknownHostException. The report then uses a fixed title and adds the request spec,
    // connection status and reason.
    if (cause is CronetDataSource.OpenException && nestedCause is UnknownHostException) {
        val dataSpec = cause.dataSpec
        val cronetConnectionStatus = cause.cronetConnectionStatus
        val reason = cause.reason

        RichieErrorReporting.sendErrorReport(
            "Unknown host exception in DRM request",
            "Exception info",
            mapOf(
                "Exception message" to exception.message,
                "Exception class name" to exception::class.java.name,
                "Data spec" to dataSpec.toString(),
                "Cronet connection status" to cronetConnectionStatus,
                "ExoPlayer error reason" to reason
            )
        )
    } else {
        // Any other failure is reported under the caller's message.
        RichieErrorReporting.sendErrorReport(
            message,
            "Exception info",
            mapOf(
                "Exception message" to exception.message,
                "Exception class name" to exception::class.java.name
            )
        )
    }
}
