package fi.selbenix.maggio.library.articleassets

import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.rx.UrlDownloadRequest
import fi.selbenix.common.urldownload.ensureDirExists
import java.io.File
import java.io.IOException
import java.net.URL
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

/**
 * Keeps the files of the appconfig's article asset feed (article_asset_feed) under rootDir, where
 * articles find them by local name. A download goes into a temp file first; one that was cut off
 * is kept as a resume file and picked up again on the next update.
 */
class ArticleAssetsManager(
    private val feedUrl: URL,
    private val rootDir: File,
    private val urlAsyncFactory: UrlAsyncFactory,
) {
    private val assetsDir = File(rootDir, "assets")
    private val tempDir = File(rootDir, "temp")
    private val resumeDir = File(rootDir, "resume")
    private val feedFile = File(rootDir, "feed.json")
    private val json = Json { ignoreUnknownKeys = true }
    private val updateLock = Mutex()

    /** The downloaded file of this local name, or null when there is none. */
    fun assetFile(localName: String): File? = File(assetsDir, localName).takeIf { it.isFile }

    internal fun assetFile(asset: ArticleAsset): File? = File(assetsDir, asset.localName)

    internal fun tempFile(asset: ArticleAsset): File? = File(tempDir, asset.localName)

    internal fun resumeFile(asset: ArticleAsset): File? = File(resumeDir, asset.localName)

    internal fun ensureDirForFile(file: File): Boolean = file.parentFile?.let(::ensureDirExists) ?: false

    internal suspend fun downloadFile(asset: ArticleAsset, file: File) {
        urlAsyncFactory.makeFile(UrlDownloadRequest(asset.remoteUrl, destinationFile = file))
    }

    /**
     * Downloads the feed, then each listed asset that is not on disk yet (resumed ones first), and
     * deletes the files of assets that the feed no longer lists. Runs one update at a time.
     */
    suspend fun update() = updateLock.withLock {
        val feedBytes = urlAsyncFactory.makeMemory(UrlDownloadRequest(feedUrl)).bytes
        val feed = json.decodeFromString(FeedSerializer, String(feedBytes, Charsets.UTF_8))
        val resumed = mutableListOf<ArticleAsset>()
        feed.assets.forEach { resumeAsset(it, resumed) }
        feed.assets
            .filter { it !in resumed && assetFile(it.localName) == null }
            .forEach { download(it) }
        deleteUnlisted(feed)
        feedFile.writeText(json.encodeToString(FeedSerializer, feed))
    }

    private suspend fun download(asset: ArticleAsset) {
        val temp = tempFile(asset)?.takeIf { ensureDirForFile(it) } ?: return
        try {
            downloadFile(asset, temp)
            val target = assetFile(asset)?.takeIf { ensureDirForFile(it) } ?: throw IOException("Could not create asset file")
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
        } catch (ex: Exception) {
            Log.error(ex)
            // What came so far is kept for the next update.
            resumeFile(asset)?.takeIf { temp.exists() && ensureDirForFile(it) }?.let { temp.renameTo(it) }
        }
    }

    private fun deleteUnlisted(feed: Feed) {
        val listed = feed.assets.mapNotNull { assetFile(it)?.canonicalPath }.toSet()
        assetsDir.walkBottomUp()
            .filter { it.isFile && it.canonicalPath !in listed }
            .forEach { it.delete() }
    }
}
