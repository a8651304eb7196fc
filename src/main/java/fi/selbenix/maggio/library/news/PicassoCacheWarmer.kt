/*
 * Prefetches images into Picasso's cache at low priority on a background executor, skipping any
 * URL already requested in an earlier call.
 */
package fi.selbenix.maggio.library.news

import android.graphics.Bitmap
import com.squareup.picasso.Picasso
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.rx.success
import fi.selbenix.maggio.library.util.PicassoHolder
import java.net.URL

object PicassoCacheWarmer {
    private val picasso = PicassoHolder.getPicasso()
    private val executer = ExecutorPool.cpuExecutor
    val seenURLs = mutableSetOf<URL>()

    fun precacheImages(urls: List<URL>) {
        executer.execute {
            val newURLs = urls.filter {
                !seenURLs.contains(it)
            }
            picasso.success { p ->
                newURLs.forEach {
                    p.load(it.toString()).config(Bitmap.Config.RGB_565).priority(Picasso.Priority.LOW).fetch()
                    // A URL is marked as seen only after its fetch is issued. Duplicates within
                    // one list all pass the filter, so each copy is fetched.
                    seenURLs.add(it)
                }
            }
        }
    }
}
