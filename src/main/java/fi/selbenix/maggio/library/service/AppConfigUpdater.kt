package fi.selbenix.maggio.library.service

import android.app.Application
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.UrlProvider
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.rx.UrlDownloadRequest
import fi.selbenix.maggio.library.Librarian
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.assetpacks.AssetPackDownloader
import fi.selbenix.maggio.library.io.appConfigPath
import java.net.HttpURLConnection
import java.net.URL
import fi.selbenix.common.rx.valueOrThrow

/**
 * Downloads the app's appconfig from the distribution service and, when it changed, the asset pack
 * that it names. The stored ETag is sent with each request, so an unchanged appconfig costs a 304.
 * A new appconfig is stored (with its ETag) only once its asset pack is in place.
 */
internal class AppConfigUpdater(
    private val application: Application,
    private val appId: String,
    private val userProfile: UserProfile,
    private val urlAsyncFactory: UrlAsyncFactory,
    private val assetPackDownloader: AssetPackDownloader,
) {
    sealed class Result {
        /** No appconfig could be had; [httpStatusCode] is null when no response came. */
        data class Failed(val httpStatusCode: Int?) : Result()
        data object NotUpdated : Result()
        data object Updated : Result()
    }

    suspend fun updateAppConfigAndAssetPack(): Result {
        val path = appConfigPath(
            bundleIdentifier = appId,
            clientVersion = Librarian.getClientVersion(application),
            buildVersion = Librarian.getBuildVersion(application),
            deviceType = DEVICE_TYPE,
        )
        // Read at each update, so a changed endpoint preference takes effect at the next one.
        val distributionEndpoint = UrlProvider.distributionServiceEndpoint(application)
        val url = URL(distributionEndpoint.removeSuffix("/") + "/" + path)
        // The ETag is only worth sending while the appconfig it belongs to is still stored.
        val etag = userProfile.appConfigETag?.takeIf { userProfile.hasAppConfig() }
        val request = UrlDownloadRequest(
            url = url,
            headers = etag?.let { mapOf("If-None-Match" to it) },
            downloadBodyForErrorResponses = true,
        )
        val response = try {
            urlAsyncFactory.makeMemory(request)
        } catch (e: Exception) {
            Log.warn(e)
            return Result.Failed(null)
        }

        return when (response.statusCode) {
            HttpURLConnection.HTTP_NOT_MODIFIED -> {
                // The stored appconfig stays; its asset pack is fetched again if it went missing.
                val stored = userProfile.appConfig
                if (stored != null && !downloadAssetPack(stored.assetPackManifestUrl)) {
                    Result.Failed(null)
                } else {
                    Result.NotUpdated
                }
            }
            HttpURLConnection.HTTP_OK -> {
                val json = String(response.bytes, Charsets.UTF_8)
                val appConfig = UserProfile.parseAppConfig(json)
                    ?: return Result.Failed(response.statusCode)
                if (!downloadAssetPack(appConfig.assetPackManifestUrl)) {
                    return Result.Failed(null)
                }
                userProfile.setAppConfig(json, response.responseHeader("ETag"))
                Result.Updated
            }
            else -> {
                Log.warn("Appconfig request failed with status ${response.statusCode}")
                Result.Failed(response.statusCode)
            }
        }
    }

    private suspend fun downloadAssetPack(manifestUrl: String?): Boolean =
        assetPackDownloader.downloadAssetPack(manifestUrl).valueOrThrow()

    private companion object {
        const val DEVICE_TYPE = "android"
    }
}
