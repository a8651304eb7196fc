/*
 * Fetches, stores, renews and deletes offline DRM licenses for audiobook tracks under two schemes.
 * Widevine key set IDs are kept as files in the license directory, and ClearKey license bytes are
 * kept Base64-encoded in a preferences store. downloadLicense reads the Format from the manifest
 * on the background scheduler and routes it by DRM scheme. localLicense tries ClearKey first and
 * falls back to a Widevine key set ID, renewing it when expired. Each Widevine operation builds
 * its own OfflineLicenseHelper and releases it afterwards. Both stores key entries by the SHA-256
 * hash of the asset's audioKeyId, and an older file layout keyed by track GUID is still read and
 * deleted.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import android.util.Base64
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.OfflineLicenseHelper
import androidx.media3.exoplayer.offline.Download

import com.google.common.base.Preconditions

import fi.selbenix.booklibraryui.feed.AudioAsset
import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.coroutines.withExecutorContext
import fi.selbenix.common.extensions.token
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.coroutineSingle
import fi.selbenix.common.rx.UrlDownloadRequest
import fi.selbenix.common.rx.UrlDownloadResponse
import fi.selbenix.common.rx.valueOrThrow
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.common.utils.getOrMigratePreferences
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import fi.selbenix.rxjava.subjects.PublishSubject

import java.io.File
import java.net.URL
import java.util.Collections
import java.util.Objects
import java.util.concurrent.Executor

/**
 * licenseDirectory holds Widevine key set ID files. backgroundExecutor runs disk, manifest and
 * license-server work, and executor backs the scheduler that Rx results are delivered on.
 */
class OfflineLicenseStore(
    context: Context,
    private val licenseDirectory: File,
    private val dataSourceFactory: DataSource.Factory,
    private val drmSessionManagerFactory: DrmSessionManagerFactory,
    private val tokenProvider: TokenProvider,
    private val backgroundExecutor: Executor,
    executor: Executor,
    private val urlAsyncFactory: UrlAsyncFactory,
) {
    /**
     * Wrapping the two executors as schedulers lets the Rx chains below do blocking work on one
     * and hand results back on the other.
     */
    private val backgroundScheduler: Scheduler = Schedulers.from(backgroundExecutor)
    private val mainThreadScheduler: Scheduler = Schedulers.from(executor)

    /**
     * Emits the GUID of the track for which the license was forcibly renewed.
     */
    private val licenseForceRenewedPublisher: PublishSubject<Guid> = PublishSubject.create()

    /**
     * Maps the SHA-256 hash of an asset's audioKeyId to that asset's ClearKey license bytes,
     * stored as a Base64 string.
     */
    private val clearKeyStore = context.getOrMigratePreferences("clearkey_key_storage")

    /**
     * Emits the GUID of the track for which the license was forcibly renewed.
     */
    val licenseForceRenewed: Observable<Guid> = licenseForceRenewedPublisher.observeOn(UiScheduler.scheduler)

    /**
     * Creating the directory runs asynchronously, so the constructor returns before the directory
     * exists. If creation fails, the only effect here is a logged warning.
     */
    init {
        backgroundExecutor.execute {
            if (!licenseDirectory.exists() && !licenseDirectory.mkdirs()) {
                Log.warn { "Could not create license dir: $licenseDirectory" }
            }
        }
    }

    /**
     * With forceRenew true, both the Widevine and ClearKey paths skip their "already stored" check
     * and always contact the license server; the emitted value is Unit either way.
     */
    fun downloadLicense(
        asset: AudioAsset,
        guid: Guid,
        manifestUrl: URL,
        authToken: String?,
        forceRenew: Boolean = false,
    ): Single<Unit> {
        // The nullable Format is wrapped in Optional because it must travel through a Single; a
        // null format is turned into an error in flatMap.
        return Single.fromCallable { Optional(formatFromManifest(manifestUrl)) }
            .subscribeOn(backgroundScheduler)
            .flatMap { optFormat ->
                val format = optFormat.value
                val single = if (format != null) {
                    // The path is chosen by the uuid of the scheme that drmScheme returns for
                    // C.CLEARKEY_UUID. A null scheme, or any uuid other than Widevine or ClearKey,
                    // fails with UnsupportedOperationException.
                    when (format.drmScheme(C.CLEARKEY_UUID)?.uuid) {
                        C.WIDEVINE_UUID -> {
                            downloadWidevineLicense(asset, authToken, forceRenew, guid, manifestUrl, format).map { }
                        }
                        C.CLEARKEY_UUID -> {
                            // The ClearKey license server URL comes from the format's DRM scheme.
                            // If it is absent, the Single fails rather than falling back to
                            // another server.
                            val url = format.drmScheme(C.CLEARKEY_UUID)?.licenseServerUrl?.let {
                                URL(it)
                            }
                            if (url != null) {
                                downloadClearKeyLicense(asset, authToken, forceRenew, url).map { }
                            } else {
                                // Exceptions thrown inside flatMap reach subscribers as onError of
                                // the returned Single, not as exceptions thrown to the caller.
                                throw IllegalStateException("No license server URL in DRM scheme")
                            }
                        }
                        else -> throw UnsupportedOperationException("Unsupported DRM scheme")
                    }
                } else {
                    throw IllegalArgumentException("Did not receive format")
                }
                single
            }
    }

    /**
     * Requests one token and reuses it for every download, force-renewing each license in
     * parallel. Single.zip fails as a whole if any single renewal fails.
     */
    fun forceRenewLicenses(downloads: Collection<Pair<Track, Download>>): Single<Unit> {
        return tokenProvider.token(
            TokenProvider.RequestReason.NoToken(),
            TokenProvider.TokenRequestTrigger.PROTECTED_AUDIO,
        ).flatMap { token ->
            val downloadLicenseResults = downloads.map { (track, download) ->
                downloadLicense(
                    track.audioAsset,
                    track.guid,
                    URL(download.request.uri.toString()),
                    token.value,
                    forceRenew = true,
                )
            }
            Single.zip(downloadLicenseResults) {
                Log.debug { "Licenses renewed" }
            }
        }
    }

    @Suppress("TooGenericExceptionCaught")
    fun localLicense(
        manifestUrl: URL,
        guid: Guid,
        asset: AudioAsset,
    ): Single<LocalLicense> {
        // ClearKey is checked first, so an asset with both kinds of stored license is returned as
        // ClearKey.
        return Scopes.main.coroutineSingle {
            val format = formatFromManifestAsync(manifestUrl) ?: throw Exception("No format available")

            var licenseBytes = clearKeyLicense(asset)
            if (licenseBytes != null) {
                return@coroutineSingle LocalLicense(
                    format,
                    Objects.requireNonNull(C.CLEARKEY_UUID),
                    licenseBytes,
                )
            }

            // This Widevine lookup may renew an expired license or re-download a broken one before
            // returning, so it can involve network calls.
            licenseBytes = widevineKeySetId(guid, asset, manifestUrl).valueOrThrow().value
            if (licenseBytes != null) {
                return@coroutineSingle LocalLicense(
                    format,
                    Objects.requireNonNull(C.WIDEVINE_UUID),
                    licenseBytes,
                )
            }

            // Reached when neither store has a license for the asset or GUID.
            throw IllegalStateException("No license found")
        }
    }

    /**
     * On the background executor, the ClearKey entry is removed unconditionally. The Widevine and
     * legacy files are deleted only when at least one of them loads; otherwise a warning is
     * logged.
     */
    fun removeLicense(track: Track) {
        backgroundExecutor.execute {
            removeClearKeyLicense(track.audioAsset)

            val widevineKey = widevineKeySetIdBytes(track.audioAsset)
            val legacyKey = legacyKeySetIdBytes(track.guid)
            if (widevineKey == null && legacyKey == null) {
                Log.warn { "No license found for track: $track" }
                return@execute
            }

            widevineLicenseFile(track.audioAsset)?.delete()
            legacyLicenseFile(track.guid).delete()
        }
    }

    /**
     * Suspending wrapper that runs the blocking manifest parse on backgroundExecutor instead of
     * the coroutine's thread.
     */
    private suspend fun formatFromManifestAsync(manifestUrl: URL): Format? {
        return withExecutorContext(backgroundExecutor) { formatFromManifest(manifestUrl) }
    }

    private fun formatFromManifest(manifestUrl: URL): Format? {
        return dataSourceFactory.formatFromManifest(manifestUrl)
    }

    /**
     * Gets a token, then reads and, if needed, renews the stored key set ID on the background
     * scheduler. Any failure there triggers a forced re-download, whose result is delivered on the
     * main-thread scheduler. When nothing is stored and no error occurs, it emits an Optional
     * holding null.
     */
    private fun widevineKeySetId(guid: Guid, asset: AudioAsset, manifestUrl: URL): Single<Optional<ByteArray>> {
        return tokenProvider.token(
            TokenProvider.RequestReason.NoToken(),
            TokenProvider.TokenRequestTrigger.PROTECTED_AUDIO,
        )
            .observeOn(backgroundScheduler)
            .flatMap { token ->
                RichieErrorReporting.addBreadcrumb("Getting offline license: $guid")

                val (widevineLicenseBytes, exception) = widevineKeySetIdWithRenewal(
                    guid,
                    asset,
                    token.value,
                    manifestUrl,
                )

                if (exception != null) {
                    RichieErrorReporting.addBreadcrumb("Getting license failed, attempting to renew: $guid")
                    // also runs while the re-download Single is being built, so the GUID is
                    // published on licenseForceRenewed before the download finishes, whether or
                    // not it succeeds.
                    downloadWidevineLicense(asset, token.value, forceRenew = true, guid, manifestUrl, null).also {
                        licenseForceRenewedPublisher.onNext(guid)
                    }
                } else {
                    RichieErrorReporting.addBreadcrumb("Got offline license: $guid")
                    Single.just(Optional(widevineLicenseBytes))
                }
            }
            .observeOn(mainThreadScheduler)
    }

    /**
     * Returns the key set ID bytes together with any exception, instead of throwing, so the caller
     * can choose to fall back to a fresh download.
     */
    private fun widevineKeySetIdWithRenewal(
        guid: Guid,
        asset: AudioAsset,
        token: String?,
        manifestUrl: URL,
    ): Pair<ByteArray?, Exception?> {
        // Asserts it is off the main thread, because the DRM helper calls below block.
        Assertions.assertNotMainThread()

        val keySetIdBytes = widevineKeySetIdBytes(asset)
        // The file named after the asset's key ID takes priority. The GUID-named legacy file is
        // consulted only when that file is missing.
        var keySetId: KeySetId? = if (keySetIdBytes != null) {
            KeySetId(keySetIdBytes, KeySetId.Source.KEY_ID)
        } else {
            // Licenses stored under the track GUID
            val legacyBytes = legacyKeySetIdBytes(guid)
            if (legacyBytes != null) KeySetId(legacyBytes, KeySetId.Source.TRACK) else null
        }

        var exception: Exception? = null

        if (keySetId != null) {
            val helper = offlineLicenseHelper(asset, token)

            try {
                val durationRemainingSec = helper.getLicenseDurationRemainingSec(keySetId.bytes)
                RichieErrorReporting.addBreadcrumb("License duration remaining: ${durationRemainingSec.first} seconds, track: $guid")
                RichieErrorReporting.addBreadcrumb("Playback duration remaining: ${durationRemainingSec.second} seconds, track: $guid")
                // Renewal starts when either remaining duration is zero or less. For example, a
                // pair of 3600 license seconds and 0 playback seconds still triggers renewal.
                if (durationRemainingSec.first <= 0 || durationRemainingSec.second <= 0) {
                    RichieErrorReporting.addBreadcrumb("Renewing license: $guid")
                    var newKeySetIdBytes: ByteArray? = null
                    // Legacy licenses are not renewed in place. The legacy file is deleted first,
                    // then a new license is downloaded, which is stored under the key-ID file
                    // below.
                    if (keySetId.source == KeySetId.Source.TRACK) {
                        legacyLicenseFile(guid).delete() // remove legacy file first
                        newKeySetIdBytes = downloadWidevineLicense(manifestUrl, helper)
                    } else {
                        // replacing the old KSID is not done by passing null but by passing the old KSID
                        val keySetIdForRenewal = keySetId.bytes
                        // renewLicense is passed the old key set ID, and the call is made while
                        // holding the helper's lock.
                        synchronized(helper) {
                            newKeySetIdBytes = helper.renewLicense(keySetIdForRenewal)
                        }
                    }
                    // A null result throws. The catch below records it as the exception, so the
                    // caller force-downloads instead.
                    keySetId = if (newKeySetIdBytes != null) {
                        KeySetId(newKeySetIdBytes!!, KeySetId.Source.KEY_ID)
                    } else {
                        throw Exception("could not renew license")
                    }
                    val updatedDurationRemainingSec = helper.getLicenseDurationRemainingSec(newKeySetIdBytes)
                    RichieErrorReporting.addBreadcrumb(
                        "Updated license duration remaining: ${updatedDurationRemainingSec.first} seconds, track: $guid",
                    )
                    RichieErrorReporting.addBreadcrumb(
                        "Updated playback duration remaining: ${updatedDurationRemainingSec.second} seconds, track: $guid",
                    )
                    // Saved under the key-ID file, which migrates a legacy license to the new
                    // layout. Nothing is saved if the asset has no audioKeyId.
                    widevineLicenseFile(asset)?.let { Helpers.saveBytesToDisk(it, newKeySetIdBytes) }
                }
            } catch (e: Exception) {
                exception = e
            } finally {
                // The helper is released on every path, including after a successful renewal or
                // when an exception is caught.
                helper.release()
            }
        }

        // keySetId is reassigned only on success, so after a failure the original bytes are
        // returned alongside the exception.
        return Pair(keySetId?.bytes, exception)
    }

    /**
     * With forceRenew false, a stored key set ID is returned without any network call. Otherwise a
     * new license is downloaded and written to disk before it is emitted.
     */
    private fun downloadWidevineLicense(
        asset: AudioAsset,
        token: String?,
        forceRenew: Boolean,
        guid: Guid,
        manifestUrl: URL,
        format: Format?,
    ): Single<Optional<ByteArray>> {
        // Single.just evaluates its argument immediately, so the helper and its DRM session
        // manager are built on the calling thread, not on backgroundScheduler.
        return Single.just(offlineLicenseHelper(asset, token))
            .map { helper ->
                if (!forceRenew) {
                    val storedBytes = widevineKeySetIdBytes(asset)
                    if (storedBytes != null) {
                        RichieErrorReporting.addBreadcrumb("License found on disk, track: $guid")
                        return@map Optional(storedBytes)
                    }
                }
                var exception: Exception? = null
                val newKeySetIdBytes = try {
                    RichieErrorReporting.addBreadcrumb("Downloading license, track: $guid")
                    downloadWidevineLicense(manifestUrl, helper, format)
                } catch (e: Exception) {
                    exception = e
                    RichieErrorReporting.addBreadcrumb("Failed to download license, track: $guid")
                    null
                } finally {
                    helper.release()
                }
                // A null result means no format could be obtained from the manifest, or the
                // download threw. The original exception is rethrown when there is one.
                if (newKeySetIdBytes == null) {
                    throw exception ?: Exception("Could not get license")
                }
                // An asset without audioKeyId has nowhere to save the license, so even a
                // successfully downloaded license ends in an error here.
                val file = widevineLicenseFile(asset) ?: throw Exception("could not save license file")
                Helpers.saveBytesToDisk(file, newKeySetIdBytes)
                Optional(newKeySetIdBytes)
            }
            .subscribeOn(backgroundScheduler)
            .observeOn(mainThreadScheduler)
    }

    /**
     * Blocking download. When no format is passed in, it parses the manifest, and it returns null
     * if the manifest yields no format.
     */
    private fun downloadWidevineLicense(
        manifestUrl: URL,
        helper: OfflineLicenseHelper,
        format: Format? = null,
    ): ByteArray? {
        val f = format ?: formatFromManifest(manifestUrl)
        if (f != null) {
            // Acquires a session for the format and returns the offline key set id.
            return synchronized(helper) {
                // Throws IllegalArgumentException if the format carries no DRM init data.
                Preconditions.checkArgument(f.drmInitData != null)
                helper.downloadLicense(f)
            }
        }
        return null
    }

    @Suppress("TooGenericExceptionCaught", "SwallowedException", "ThrowableNotThrown")
    private fun downloadClearKeyLicense(
        asset: AudioAsset,
        token: String?,
        forceRenew: Boolean,
        licenseServerUrl: URL,
    ): Single<Unit> {
        // Unless forceRenew is set, a license already stored for the asset short-circuits the
        // request. Otherwise it POSTs an empty body, with a bearer token header only when a token
        // is present.
        return Scopes.main.coroutineSingle {
            if (!forceRenew && clearKeyLicense(asset) != null) {
                return@coroutineSingle
            }
            val requestDetails = UrlDownloadRequest(
                url = licenseServerUrl,
                method = URLDownload.RequestMethod.POST,
                headers = if (token != null) {
                    Collections.singletonMap("Authorization", "Bearer $token")
                } else {
                    null
                },
                bytesToUpload = ByteArray(0),
            )
            // The response is cast to the in-memory variant, because its bytes are stored
            // directly.
            val response = urlAsyncFactory.makeMemory(requestDetails) as UrlDownloadResponse.Memory
            // Only status 200 is accepted; any other code, including other 2xx codes, fails the
            // Single and leaves the existing entry untouched.
            if (response.statusCode == 200) {
                storeClearKeyLicense(asset, response.bytes)
            } else {
                throw Exception("Did not get valid response")
            }
        }
    }

    /**
     * Returns null both when the asset has no audioKeyId and when nothing is stored under its
     * hashed key.
     */
    internal fun clearKeyLicense(asset: AudioAsset): ByteArray? {
        val key = clearKeyLicenseKey(asset)
        if (key != null) {
            val bytes = clearKeyStore.getString(key, null)
            return if (bytes != null) {
                Base64.decode(bytes, Base64.DEFAULT)
            } else {
                null
            }
        }
        return null
    }

    /**
     * The key ID is hashed so it can serve as the preference key. The same derivation names the
     * Widevine license files.
     */
    private fun clearKeyLicenseKey(asset: AudioAsset): String? {
        return if (asset.audioKeyId != null) {
            Helpers.sha256Hash(asset.audioKeyId!!)
        } else {
            null
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously. An asset
     * without audioKeyId is not stored, and only a warning is logged.
     */
    internal fun storeClearKeyLicense(asset: AudioAsset, bytes: ByteArray) {
        val key = clearKeyLicenseKey(asset)
        if (key != null) {
            val encoded = Base64.encodeToString(bytes, Base64.DEFAULT)
            with(clearKeyStore.edit()) {
                putString(key, encoded)
                apply()
            }
        } else {
            Log.warn { "Invalid key id in asset: $asset" }
        }
    }

    /**
     * Removal is silently skipped when the asset has no audioKeyId.
     */
    private fun removeClearKeyLicense(asset: AudioAsset) {
        val key = clearKeyLicenseKey(asset)
        if (key != null) {
            with(clearKeyStore.edit()) {
                remove(key)
                apply()
            }
        }
    }

    /**
     * Null when the asset has no audioKeyId; otherwise the result is whatever
     * Helpers.loadBytesFromDisk returns for the file.
     */
    private fun widevineKeySetIdBytes(asset: AudioAsset): ByteArray? =
        widevineLicenseFile(asset)?.let { Helpers.loadBytesFromDisk(it) }

    private fun legacyKeySetIdBytes(guid: Guid): ByteArray? = Helpers.loadBytesFromDisk(legacyLicenseFile(guid))

    // Only used to access earlier downloaded legacy licenses
    private fun legacyLicenseFile(guid: Guid) = File(licenseDirectory, "$guid.license")

    /**
     * The file name is the SHA-256 hash of audioKeyId plus ".license", or null when the asset has
     * no key ID.
     */
    private fun widevineLicenseFile(asset: AudioAsset) =
        asset.audioKeyId?.let { keyId ->
            File(
                licenseDirectory,
                Helpers.sha256Hash(keyId) + ".license",
            )
        }

    /**
     * Each call creates a new helper from a Widevine session manager built for this asset and
     * token. Callers release it when they are done.
     */
    private fun offlineLicenseHelper(asset: AudioAsset, token: String?): OfflineLicenseHelper = OfflineLicenseHelper(
        drmSessionManagerFactory.drmSessionManager(asset, token, C.WIDEVINE_UUID) as DefaultDrmSessionManager,
        DrmSessionEventListener.EventDispatcher(),
    )
}
