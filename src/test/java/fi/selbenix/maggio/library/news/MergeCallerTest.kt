/*
 * Drives MergeCaller against a fake download that returns a fixed status and body. The merge step
 * appends the downloaded text to the feed, so the result shows exactly what was downloaded and how
 * it was decoded. The asset lookup reads from a map, which lets the test make the merge function
 * asset missing. merge surfaces download and decoding failures as typed errors. tryMerge falls
 * back to the unchanged feed.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.rx.UrlDownloadResponse
import fi.selbenix.common.rx.UrlSingleFactory
import fi.selbenix.maggio.library.news.configuration.NewsFeedMergeConfiguration
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MergeCallerTest {
    /**
     * merge.js is the only asset; any other name makes the asset lookup return null.
     */
    private val assets = mapOf("merge.js" to "function merge(inputs) { return inputs[0]; }".toByteArray())

    private fun caller(status: Int, body: ByteArray, asset: String = "merge.js") = MergeCaller(
        assetAccess = object : MergeAssetAccess {
            override fun data(name: String): ByteArray? = assets[name]
        },
        config = NewsFeedMergeConfiguration(listOf(URL("https://merge.test/a")), asset, 5),
        makeMerge = { feed, _ -> MergeCallerMerge { parts -> Single.just(feed + parts.joinToString("")) } },
        scheduler = Schedulers.io(),
        urlSingleFactory = UrlSingleFactory { Single.just(UrlDownloadResponse.Memory(body, { null }, status)) },
    )

    @Test
    fun mergeUsesTheDownloadedUtf8AndFailsOnBadStatusOrBytes() {
        // Status 302 counts as success here, and the two UTF-8 bytes of "ä" decode back to that
        // one character.
        assertEquals("{}ä", caller(302, "ä".toByteArray()).merge("{}").blockingGet())
        val badStatus = caller(404, "x".toByteArray()).merge("{}").materialize().blockingGet().error
        assertEquals(MergeCaller.Failure.MergeUrlBadStatus(URL("https://merge.test/a"), 404), badStatus)
        // 0xC3 on its own is the lead byte of a two-byte UTF-8 sequence with nothing after it, so
        // decoding fails with MergeDataBadFormat.
        val badBytes = caller(200, byteArrayOf(0xC3.toByte())).merge("{}").materialize().blockingGet().error
        assertTrue(badBytes is MergeCaller.Failure.MergeDataBadFormat)
    }

    @Test
    fun tryMergeKeepsTheFeedWhenTheFunctionAssetIsMissing() {
        // "none.js" is not in the asset map, so tryMerge returns the input feed as it was instead
        // of an error.
        assertEquals("{}", caller(200, "x".toByteArray(), asset = "none.js").tryMerge("{}").blockingGet())
    }
}
