/*
 * Downloads an asset pack manifest and its assets into a directory under baseDir named from the
 * manifest URL, then reports the resulting AssetPack through one stored completion callback.
 * requestAssetPack stores the callback and, on the file-system executor, creates the assets
 * directory and starts the fetch with this object as the delegate. The success and failure
 * callbacks clear the download reference and post the result to the callback queue. There the
 * completion is invoked and then nulled, so a later event finds no callback to run.
 */
package fi.selbenix.maggio.library.assetpacks

import android.util.DisplayMetrics
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.async.RunnableHandlerQueue
import fi.selbenix.common.files.SafeFileNamer
import fi.selbenix.common.interfaces.RunnableQueue
import fi.selbenix.common.richiefetch.Fetch
import fi.selbenix.common.richiefetch.download.Download
import fi.selbenix.common.utils.RichieErrorReporting
import java.io.File
import java.util.Collections
import java.util.concurrent.Executor

class AssetPackRequest(
    private val manifestUrl: String,
    private val baseDir: String,
    private val fetch: Fetch,
    private val displayDpiScale: Float,
    private val drawableTargetDensity: DisplayMetrics
) : Download.DownloadDelegate {
    companion object {
        const val MAGGIO_ASSETS_DIR = "MaggioAssets"

    }
    private val callbackQueue: RunnableQueue = RunnableHandlerQueue().newQueue()
    private val backgroundExecutor: Executor = ExecutorPool.fsExecutor
    /**
     * Set by requestAssetPack and nulled after each invocation; a second request made before the
     * result arrives replaces the earlier callback.
     */
    private var completion:((assetPack: AssetPack?, successful: Boolean) -> Unit?)? = null
    private var download: Download? = null


    /**
     * When no safe name can be derived from the URL, an error report is sent and an empty string
     * is returned as the save path.
     */
    private val manifestFilePath: String
        get() {
            val filename = SafeFileNamer.uniqueFileSystemSafePathComponentFromUrl(manifestUrl)

            return if (filename == null) {
                RichieErrorReporting.sendErrorReport("Could not generate manifest filename", "Context",
                        Collections.singletonMap<String, Any>("URL", manifestUrl)
                )
                ""
            } else {
                File(baseDir, filename).absolutePath
            }
        }

    private val assetsDirPath: String
        get() {
            // The manifest file and this directory share the same URL-derived name, and
            // OldAssetPackCleaner depends on this "-assets" suffix to pair them.
            val directoryName = SafeFileNamer.uniqueFileSystemSafePathComponentFromUrl(manifestUrl) + "-assets"
            return File(baseDir, directoryName).absolutePath
        }

    override fun onDownloadFail(download: Download, exception: Exception) {
        this.download = null

        callbackQueue.post {
            completion?.invoke(null, false)
            completion = null
        }
    }

    override fun onDownloadProgress(download: Download, bytesRead: Long, contentLength: Long) {
        // ignored
    }

    override fun onDownloadSuccess(download: Download) {
        this.download = null
        // The pack is built from the known assets directory path and display settings, not from
        // anything carried by the download.
        val assetPack = AssetPack(assetsDirPath, drawableTargetDensity, displayDpiScale)
        callbackQueue.post {
            completion?.invoke(assetPack, true)
            completion = null
        }
    }

    override fun onFileDownloadedToRelativePath(download: Download, filePath: String) {
        // ignored
    }

    fun requestAssetPack(completion: (assetPack: AssetPack?, successful: Boolean) -> Unit) {
        this.completion = completion
        backgroundExecutor.execute {
            val savePath = manifestFilePath
            val assetsDirPath = assetsDirPath
            val assetDir = File(assetsDirPath)
            // exists is checked first because mkdirs returns false when the directory is already
            // there, which would otherwise count as a failure.
            if (!assetDir.exists() && !assetDir.mkdirs()) {
                RichieErrorReporting.sendErrorReport("Could not create asset pack dir", "Extra info",
                        Collections.singletonMap<String, Any>("Asset dir", assetDir)
                )

                callbackQueue.post {
                    this.completion?.invoke(null, false)
                    this.completion = null
                }
                return@execute
            }

            // The returned Download is kept until the success or failure callback clears it.
            download = fetch.startDownloadingManifest(manifestUrl, savePath, assetsDirPath, this@AssetPackRequest)
                    }
    }
}
