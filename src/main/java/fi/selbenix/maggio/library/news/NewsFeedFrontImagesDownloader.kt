/*
 * Downloads scaled list images for a feed's articles. On the CPU executor, downloadImages builds a
 * manifest with one entry per article that has a list image URL and a non-zero size. It hands the
 * manifest to Fetch, targeting the feed's folder in the images store. The returned promise
 * resolves when the fetch completion fires, or at once if there is nothing to fetch. The store is
 * then asked to purge the feed's images, given the current articles.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.IntSize
import fi.selbenix.common.Mutable
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.common.richiefetch.Fetch
import fi.selbenix.common.richiefetch.manifest.Manifest
import fi.selbenix.common.richiefetch.manifest.ManifestFile
import java.util.concurrent.Executor
import nl.komponents.kovenant.Deferred
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred

class NewsFeedFrontImagesDownloader(private val feedUrl: String, internal val imagesStore: NewsFeedFrontImagesStore, private val fetch: Fetch, private val screenScale: Int, private val imagePathProvider: (articleUuid: String) -> String) {

    private val backgroundExecutor: Executor = ExecutorPool.cpuExecutor


    /**
     * Manifest file names are this prefix followed by a hash of the scaled URL, so a different URL
     * or size yields a different name.
     */
    private val URL_HASH_PREFIX = "urlhash-"

    private fun manifestFromArticles(articles: Array<NewsArticle>, imageSizeProvider: (NewsArticle) -> IntSize): Manifest {
        val files = ArrayList<ManifestFile>()



        for (article in articles) {

            val listImageUrl = article.listImageUrl

            // Articles without a list image URL, or with a zero width or height, get no manifest
            // entry.
            if (null == listImageUrl || listImageUrl.isEmpty()) continue

            var size = imageSizeProvider.invoke(article)

            if (size.width == 0 || size.height == 0) continue

            val existingImageSize: Mutable<IntSize> = Mutable()

            val articleUuid: String = article.uuid().toString()

            val imagePath: String = imagePathProvider.invoke(articleUuid)

            // If the store already holds an image for this path and size, the stored size is
            // written into existingImageSize. That size then replaces the requested one for both
            // the URL and the folder name.
            if (imagesStore.imageAvailableForSize(imagePath, size, existingImageSize)) {
                val existingSize: IntSize = existingImageSize.value
                size = existingSize
            }

            val scaledImageUrl: String = ScaledImageUrlProvider.scaledImageUrl(listImageUrl, size, this.screenScale, ScaledImageUrlProvider.ScaledImageMode.CROP, article.thumbnailCrop?.centerX, article.thumbnailCrop?.centerY)
            val folderPath = imagesStore.appendSizeInformationToFileName(articleUuid, size)
            val manifestFile = ManifestFile(scaledImageUrl, folderPath, URL_HASH_PREFIX + Helpers.sha256Hash(scaledImageUrl), -1, 0)

            files.add(manifestFile)
        }


        return Manifest(files)
    }


    fun downloadImages(articles: Array<NewsArticle>, refresh: Boolean, imageSizeProvider: (NewsArticle) -> IntSize): Promise<Unit, Exception> {

        val deferred: Deferred<Unit, Exception> = deferred()




        backgroundExecutor.execute({

            val manifest: Manifest = this.manifestFromArticles(articles, imageSizeProvider)

            val files = manifest.files

            // An empty manifest resolves the promise at once instead of starting a fetch.
            if (files.isEmpty()) {
                deferred.resolve(Unit)
            } else {
                this.fetch.startDownloadingManifest(manifest, this.imagesStore.feedPath(feedUrl), { deferred.resolve(Unit) }, refresh)
            }



            // Purging runs as soon as the fetch call returns, whether or not its completion has
            // fired, and also when nothing was fetched.
            this.imagesStore.purgeImagesFromFeed(feedUrl, articles)
        })


        return deferred.promise
    }

}
