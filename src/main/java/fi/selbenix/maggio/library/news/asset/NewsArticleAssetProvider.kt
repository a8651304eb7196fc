/*
 * Builds download manifests from a news article and downloads them through Fetch. The companion's
 * manifestFromArticle picks one group of files: plain assets, photos the HTML needs, or the other
 * gallery photos. It turns each into a ManifestFile tagged with a "urlhash-" prefixed SHA-256 of
 * the source url. An instance holds one such manifest and a target directory, and fetchAssets
 * hands both to Fetch on a background executor, reporting the outcome as one Boolean.
 */
package fi.selbenix.maggio.library.news.asset

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.IntSize
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsArticleAssetType
import fi.selbenix.common.richiefetch.Fetch
import fi.selbenix.common.richiefetch.download.Download
import fi.selbenix.common.richiefetch.manifest.Manifest
import fi.selbenix.common.richiefetch.manifest.ManifestFile
import java.util.concurrent.Executor

/**
 * A facade for downloading article assets
 */
class NewsArticleAssetProvider(
  private val manifest: Manifest,
  private val assetDir: String,
  private val fetch: Fetch,
) {

  private val backgroundExecutor: Executor = ExecutorPool.cpuExecutor

  /**
   * An empty manifest calls completion(true) at once on the caller's thread; otherwise completion
   * comes later from a download delegate callback.
   */
  fun fetchAssets(prioritize: Boolean, completion: (Boolean) -> Unit) {
    if (manifest.files.isEmpty()) {
      // Nothing to download for an empty manifest
      completion(true)
    } else {
      fetchAssetsForNonEmptyManifest(prioritize, completion)
    }
  }

  private fun fetchAssetsForNonEmptyManifest(prioritize: Boolean, completion: (Boolean) -> Unit) {
    // Only the start of the download is posted to the CPU executor, so the caller's thread is not
    // used for it.
    backgroundExecutor.execute {
      fetch.startDownloadingManifest(manifest, assetDir, object : Download.DownloadDelegate {

        override fun onDownloadFail(download: Download, e: Exception?) {
          // The exception is dropped; callers only learn that the download failed.
          completion(false)
        }

        override fun onDownloadSuccess(download: Download) {
          completion(true)
        }

        override fun onFileDownloadedToRelativePath(download: Download, fileRelativePath: String) {
          // no op
        }

        override fun onDownloadProgress(download: Download, bytesDownloaded: Long, totalBytes: Long) {
          // no op
        }

      }, prioritize)
    }
  }

  companion object {

    private const val URL_HASH_PREFIX = "urlhash-"

    /**
     * Photos without a localName are skipped. Scalable photos download from a scaled url, but the
     * hash is taken from the unscaled url, so it stays the same for any screen size or scale.
     */
    private fun imageFiles(article: NewsArticle, screenSize: IntSize, scale: Int, requiredByHtml: Boolean): List<ManifestFile> {
      return buildList {
        article.photoGalleries?.forEach { gallery ->
          gallery.forEach { photo ->
            val localName = photo.localName
            if (localName != null && photo.requiredByHtml == requiredByHtml) {
              add(
                ManifestFile(
                  if (photo.canScale) {
                    ScaledImageUrlProvider.scaledImageUrl(
                      url = photo.url,
                      size = screenSize,
                      scale = scale,
                      mode = ScaledImageUrlProvider.ScaledImageMode.FIT,
                    )
                  } else {
                    photo.url
                  },
                  localName,
                  URL_HASH_PREFIX + Helpers.sha256Hash(photo.url),
                  -1L,
                  0,
                )
              )
            }
          }
        }
      }
    }

    /**
     * Every asset is added with no filtering, and a null asset list gives an empty list.
     */
    private fun nonImageFiles(article: NewsArticle): List<ManifestFile> {
      return buildList {
        article.assets?.forEach { asset ->
          add(
            ManifestFile(
              asset.url,
              asset.localName,
              URL_HASH_PREFIX + Helpers.sha256Hash(asset.url),
              -1L,
              0,
            )
          )
        }
      }
    }

    /**
     * Each manifest covers one asset type; for example, PHOTOS_REQUIRED_BY_HTML keeps only photos
     * whose requiredByHtml flag is true.
     */
    fun manifestFromArticle(
      article: NewsArticle,
      assetType: NewsArticleAssetType,
      screenSize: IntSize,
      scale: Int,
    ): Manifest {
      val files: ArrayList<ManifestFile> = ArrayList()

      when (assetType) {
        NewsArticleAssetType.ASSETS -> {
          files.addAll(nonImageFiles(article))
        }
        NewsArticleAssetType.PHOTOS_REQUIRED_BY_HTML -> {
          files.addAll(imageFiles(article, screenSize, scale, true))
        }
        NewsArticleAssetType.GALLERY_PHOTOS -> {
          files.addAll(imageFiles(article, screenSize, scale, false))
        }
      }
      // The list may be empty, in which case fetchAssets reports success without downloading
      // anything.
      return Manifest(files)
    }
  }
}
