/*
 * Builds a CronetEngine for downloads, preferring the Google Play Services provider and falling
 * back to the Java provider. create decides once, under the object's lock, whether the Play
 * provider could be installed and caches that answer; buildEngine then applies HTTP/2, Brotli,
 * optional public key pins and an optional disk cache to whichever builder is chosen.
 */
package fi.selbenix.common.urldownload

import android.content.Context
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.net.CronetProviderInstaller
import com.google.android.gms.tasks.Tasks
import fi.selbenix.common.Assertions
import fi.selbenix.common.Log
import java.io.File
import java.util.GregorianCalendar
import org.chromium.net.CronetEngine
import org.chromium.net.impl.JavaCronetProvider

object CronetFactory {

    /**
     * Null until the first create call; after that the cached answer skips installation, so a
     * failed install is not attempted again in this process.
     */
    private var usePlayCronetEngine: Boolean? = null

    data class CacheConfig(val cacheDir: File, val cacheSize: Long)

    @Synchronized
    @JvmOverloads
    fun create(context: Context, isCertificatePinningDisabled: Boolean, cacheConfig: CacheConfig? = null): CronetEngine {
        /**
         * Tasks.await blocks until the install task finishes, so create must be called off the
         * main thread.
         */
        Assertions.assertNotMainThread()

        val usePlayCronetEngine = usePlayCronetEngine ?: run {
            var result = true
            try {
                Tasks.await(CronetProviderInstaller.installProvider(context))
            } catch (e: Throwable) {
                Log.warn(e)
                // A repairable Play Services error is only logged; like any other failure it
                // selects the Java provider.
                when (e.cause) {
                    is GooglePlayServicesRepairableException -> Log.debug { "Google Play Services repairable. Not doing anything for now." }
                }
                result = false
            }
            result
        }.also { this.usePlayCronetEngine = it }

        // Fall back to the Java implementation when the Play Services engine is unavailable or fails to build
        val engine = (if (usePlayCronetEngine) {
            // buildEngine returns null when this build throws, which also reaches the Java builder
            // below; if that returns null too, the !! throws NullPointerException to the caller.
            CronetEngine.Builder(context).buildEngine(isCertificatePinningDisabled, cacheConfig)
        } else {
            null
        }) ?: JavaCronetProvider(context).createBuilder().buildEngine(isCertificatePinningDisabled, cacheConfig)!!

        return engine
    }

    private fun CronetEngine.Builder.buildEngine(isCertificatePinningDisabled: Boolean, cacheConfig: CacheConfig?): CronetEngine? {
        @Suppress("TooGenericExceptionCaught")
        try {
            // Any Throwable from configuring or building is logged and becomes a null result.
            return this
                .enableHttp2(true)
                .enableBrotli(true)
                .apply {
                    // Pins are added unless certificate pinning is disabled. The false flag leaves
                    // subdomains unpinned.
                    if(!isCertificatePinningDisabled) {
                        val pins = certificatePublicKeysMatchingFingerprints()
                        val pinExpirationDate = GregorianCalendar(2100, 0, 1).time
                        this.addPublicKeyPins("appdata.publisher.example", pins, false, pinExpirationDate)
                        this.addPublicKeyPins("data.publisher.example", pins, false, pinExpirationDate)
                    }

                    cacheConfig?.let {
                        // Disk caching needs a storage path, so the directory is prepared and set
                        // before HTTP_CACHE_DISK is enabled with cacheSize as its byte limit.
                        ensureDirExists(it.cacheDir)
                        this.setStoragePath(it.cacheDir.absolutePath)
                        this.enableHttpCache(CronetEngine.Builder.HTTP_CACHE_DISK, it.cacheSize)
                    }
                }
                .build()
        } catch (t: Throwable) {
            Log.warn(t)
        }
        return null
    }
}
