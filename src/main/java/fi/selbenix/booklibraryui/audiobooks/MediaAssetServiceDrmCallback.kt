/*
 * Supplies DRM licenses to the Media3 player for one audio asset and sends the HTTP work through
 * the wrapped HttpMediaDrmCallback. For key requests, it records the request type as a breadcrumb,
 * attaches the bearer token, and then branches on the DRM scheme. Widevine challenges are wrapped
 * in a JSON envelope, and the license is taken from the JSON reply. ClearKey responses are
 * returned as they arrive and are also stored in the caller's shared cache. Failures are reported
 * and rethrown unchanged, except that provisioning timeouts are rethrown without a report.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.util.Base64

import androidx.media3.common.C
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallbackException

import fi.selbenix.booklibraryui.feed.AudioAsset
import fi.selbenix.common.Log
import fi.selbenix.common.utils.RichieErrorReporting

import java.net.SocketTimeoutException
import java.util.UUID

import org.json.JSONObject

/**
 * The clearKeyLicenseCache map belongs to the caller and is only written here, keyed by the
 * asset's audio key id.
 */
internal class MediaAssetServiceDrmCallback(
    private val audioAsset: AudioAsset,
    private val token: String?,
    private val httpMediaDrmCallback: HttpMediaDrmCallback,
    private val clearKeyLicenseCache: MutableMap<String, ByteArray>,
) : MediaDrmCallback {
    /**
     * Returns the raw license bytes; executeKeyRequest wraps them in a Response.
     */
    private fun performExecuteKeyRequest(
        uuid: UUID,
        request: ExoMediaDrm.KeyRequest,
    ): ByteArray {
        when (request.requestType) {
            ExoMediaDrm.KeyRequest.REQUEST_TYPE_UNKNOWN -> {
                RichieErrorReporting.addBreadcrumb("Key request type: unknown")
            }

            ExoMediaDrm.KeyRequest.REQUEST_TYPE_NONE -> {
                RichieErrorReporting.addBreadcrumb("Key request type: none")

                // Returns an empty license without any network call or token header; every other
                // type falls through to the scheme branch.
                return ByteArray(0)
            }

            ExoMediaDrm.KeyRequest.REQUEST_TYPE_INITIAL -> {
                RichieErrorReporting.addBreadcrumb("Key request type: initial")
            }

            ExoMediaDrm.KeyRequest.REQUEST_TYPE_RENEWAL -> {
                RichieErrorReporting.addBreadcrumb("Key request type: renewal")
            }

            ExoMediaDrm.KeyRequest.REQUEST_TYPE_RELEASE -> {
                RichieErrorReporting.addBreadcrumb("Key request type: release")
            }

            ExoMediaDrm.KeyRequest.REQUEST_TYPE_UPDATE -> {
                RichieErrorReporting.addBreadcrumb("Key request type: update")
            }
        }

        // Sets the header on the shared httpMediaDrmCallback instance, so it also applies to later
        // requests through it; a null token sets nothing.
        token?.let {
            httpMediaDrmCallback.setKeyRequestProperty(
                "Authorization",
                "Bearer $it",
            )
        }

        return when (uuid) {
            C.WIDEVINE_UUID -> {
                Log.debug { "Getting Widevine license" }

                // The license request is sent base64 encoded inside a JSON envelope
                val message =
                    JSONObject().apply {
                        put("Payload", String(Base64.encode(request.data, Base64.DEFAULT), Charsets.UTF_8))
                        put("AccessDomain", "fi.selbenix.audiobooks")
                        put("AssetID", audioAsset.assetId.toString())
                        put("KeyID", audioAsset.audioKeyId)
                    }

                // Keeps the original license server URL and request type, but the body is now the
                // JSON envelope's bytes.
                val requestAttempt =
                    ExoMediaDrm.KeyRequest(message.toString().toByteArray(), request.licenseServerUrl, request.requestType)
                val requestResponse = httpMediaDrmCallback.executeKeyRequest(uuid, requestAttempt)
                // Reads the response body as JSON and base64-decodes its "License" field into the
                // license; a missing field throws JSONException, which executeKeyRequest reports.
                Base64.decode(
                    JSONObject(String(requestResponse.data, Charsets.UTF_8)).getString(OPTION_MCR_LICENSE_DRMCONFIG),
                    Base64.DEFAULT,
                )
            }

            C.CLEARKEY_UUID -> {
                Log.debug { "Getting ClearKey license" }

                // Sends an empty body, discarding the player's request data.
                val exoRequest = ExoMediaDrm.KeyRequest(ByteArray(0), request.licenseServerUrl, request.requestType)
                val response = httpMediaDrmCallback.executeKeyRequest(uuid, exoRequest).data
                // Caching is skipped when the key id is null; a repeat request for the same key id
                // overwrites the earlier entry.
                audioAsset.audioKeyId?.let {
                    clearKeyLicenseCache[it] = response
                }
                response
            }

            else -> {
                // Any UUID other than Widevine or ClearKey throws IllegalStateException.
                error("Unsupported protection scheme")
            }
        }
    }

    @Throws(MediaDrmCallbackException::class)
    override fun executeKeyRequest(
        uuid: UUID,
        request: ExoMediaDrm.KeyRequest,
    ): MediaDrmCallback.Response =
        try {
            // Every exception, DRM or otherwise, is reported and then rethrown as is.
            MediaDrmCallback.Response.Builder(performExecuteKeyRequest(uuid, request)).build()
        } catch (exception: Exception) {
            sendErrorReport("Error performing key request", exception)
            throw exception
        }

    @Throws(MediaDrmCallbackException::class)
    override fun executeProvisionRequest(
        uuid: UUID,
        request: ExoMediaDrm.ProvisionRequest,
    ): MediaDrmCallback.Response =
        try {
            httpMediaDrmCallback.executeProvisionRequest(uuid, request)
        } catch (exception: Exception) {
            // Timeouts are wrapped by the HTTP callback, so the check looks at the cause; they are
            // still rethrown.
            if (exception.cause !is SocketTimeoutException) {
                sendErrorReport("Error when performing provision request", exception)
            }
            throw exception
        }

    companion object {
        /**
         * Name of the JSON field that holds the base64 license in Widevine responses.
         */
        private const val OPTION_MCR_LICENSE_DRMCONFIG = "License"
    }
}
