package fi.selbenix.common.networking

import fi.selbenix.common.interfaces.IUrlDownloadQueue
import java.net.URL

/** Tells an article's impression beacons that the article was shown. */
interface ImpressionBeaconPoster {
    fun postToBeacons(beacons: List<URL>)

    companion object {
        /** Requests each beacon URL once through [queue]; the answers are not read. */
        @JvmStatic
        fun makeURLDownloading(queue: IUrlDownloadQueue): ImpressionBeaconPoster = object : ImpressionBeaconPoster {
            override fun postToBeacons(beacons: List<URL>) {
                beacons.forEach { queue.queueDownload(queue.urlDownloadFactory.downloadToMemory(it)) }
            }
        }
    }
}
