/*
 * Builds a real NewsPaywall over an EntitlementsProvider whose token lives in a test field, with a
 * download queue that throws on any download. It checks the access state for free, premium and
 * metered articles. Changing token between assertions switches the entitlements with no network
 * call. The meter allows one free article a month, so the first metered article opens through it
 * and the next finds the meter full. The last test passes the same states through
 * ViewModelProvider to see which paywall screen the article view gets, and how a file in the asset
 * pack changes it.
 */
package fi.selbenix.maggio.library.paywall

import android.app.Application
import android.util.Base64
import com.google.gson.Gson
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.maggio.library.entitlements.EntitlementsAnalyticsDataStore
import fi.selbenix.maggio.library.entitlements.EntitlementsEndpoint
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions
import fi.selbenix.maggio.library.entitlements.PurchasedProductsGateway
import fi.selbenix.maggio.library.entitlements.TokenGateway
import fi.selbenix.maggio.library.news.NewsArticleFeedArticle
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.assetpacks.AssetPack
import fi.selbenix.maggio.library.assetpacks.AssetPackSource
import fi.selbenix.maggio.library.news.paywall.ViewModel
import fi.selbenix.maggio.library.news.paywall.ViewModelProvider
import fi.selbenix.maggio.library.util.PluralFormatString
import android.util.DisplayMetrics
import java.io.File
import fi.selbenix.rxjava.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewsPaywallTest {
    /**
     * Read and written by the TokenGateway below; null means no entitlements token.
     */
    private var token: String? = null

    /**
     * Built on first use; JUnit makes a new instance per test, so each test gets its own paywall.
     */
    private val paywall: NewsPaywall by lazy {
        val context = RuntimeEnvironment.getApplication()
        // Any download attempt throws, so every state here must come from the token and the meter.
        val queue = object : IUrlDownloadQueue {
            override val urlDownloadFactory: UrlDownloadFactory get() = error("no downloads")
            override fun queueDownload(urlDownload: URLDownload) = error("no downloads")
            override fun queueDownload(urlDownload: URLDownload, topPriority: Boolean) = error("no downloads")
            override fun prioritizeDownloadWithCancellationOfPreviousInstances(urlDownload: URLDownload) = error("no downloads")
            override fun cancelAllDownloads() {}
            override fun setMaxConcurrentDownloads(maxConcurrentDownloads: Int) {}
        }
        // Dispatchers.Unconfined starts the provider's coroutines on the calling thread.
        val entitlements = EntitlementsProvider(
            EntitlementsEndpoint.create("https://entitlements.test/", null),
            UrlAsyncFactory(queue),
            object : TokenGateway {
                override fun getToken() = token
                override fun setToken(token: String?) { this@NewsPaywallTest.token = token }
            },
            object : PurchasedProductsGateway { override var purchasedProducts: InAppPurchaseDescriptions? = null },
            { null }, Gson(), EntitlementsAnalyticsDataStore(context, Gson()), { false },
            CoroutineScope(Dispatchers.Unconfined),
        )
        // One free article per month; the display strings do not matter here.
        val config = NewsPaywallMeterConfig(
            1, "month", MeterDisplayConfig(PluralFormatString("%d left", "%d left"), null), null, null, null, null
        )
        NewsPaywall.create(context, config, { null }, entitlements, CompositeDisposable())
    }

    /**
     * Random IDs make each call a new article, so meter use by one never covers another.
     */
    private fun article(entitlements: List<String>?, metered: Boolean? = null, overlay: Boolean = false) =
        NewsArticleFeedArticle(
            "pub-" + UUID.randomUUID(), UUID.randomUUID().toString(),
            accessEntitlements = entitlements, metered = metered, prefersOverlayPaywall = overlay,
        )

    /**
     * blockingGet waits for the access state on the test thread.
     */
    private fun state(article: NewsArticleFeedArticle) = paywall.accessStateForArticle(article).blockingGet()

    /**
     * A token in the usual three-part form carrying the given payload, encoded URL-safe without
     * padding or line breaks.
     */
    private fun jwt(payload: String): String {
        val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        return "e30." + Base64.encodeToString(payload.toByteArray(), flags) + ".sig"
    }

    @Test
    fun premiumArticlesOpenOnlyWithTheirEntitlement() {
        // No entitlement list, or an empty one, means the article is free.
        assertEquals(NewsArticleAccessState.HasAccess(NewsArticleAccessSource.Free), state(article(null)))
        assertEquals(NewsArticleAccessState.HasAccess(NewsArticleAccessSource.Free), state(article(emptyList())))

        val premium = article(listOf("premium"))
        assertEquals(NewsArticleAccessState.NeedsPremiumAccess, state(premium))
        // The overlay preference picks the overlay form of the premium state.
        assertEquals(NewsArticleAccessState.NeedsPremiumAccessWithPaywallOverlay, state(article(listOf("premium"), overlay = true)))
        // The HTML context string the article page gets for the same state.
        assertEquals("no_access", paywall.accessHtmlContextStateForArticle(premium).blockingGet())

        token = jwt("""{"entitlements":["basic"]}""")
        // A token without premium still leaves the article closed.
        assertEquals(NewsArticleAccessState.NeedsPremiumAccess, state(premium))
        token = jwt("""{"entitlements":["basic","premium"]}""")
        // With premium in the token, access comes from entitlements.
        assertEquals(NewsArticleAccessState.HasAccess(NewsArticleAccessSource.Entitlements), state(premium))
        assertEquals("access", paywall.accessHtmlContextStateForArticle(premium).blockingGet())
    }

    @Test
    fun theMeterOpensOneFreeMeteredArticleAndTellsItsListener() {
        val first = article(listOf("premium"), metered = true)
        val second = article(listOf("premium"), metered = true)
        // A metered premium article is offered through the meter before any use.
        assertEquals(NewsArticleAccessState.CanBeAccessedViaMeteredPaywall, state(first))

        val told = mutableListOf<NewsArticleIdentification>()
        val listener = object : NewsPaywallArticleAccessStateListener {
            override fun newsPaywallDidChangeAccessState(newsPaywall: NewsPaywall, article: NewsArticleIdentification) {
                told.add(article)
            }
        }
        // The listener hears only about changes to first.
        paywall.addArticleListener(listener, NewsArticleIdentification(first))
        // Spending the meter opens the article and notifies its listener once.
        paywall.requestMeteredAccessToArticle(first)

        assertEquals(listOf(NewsArticleIdentification(first)), told)
        assertEquals(NewsArticleAccessState.HasAccess(NewsArticleAccessSource.Meter), state(first))
        // The period's one free article is spent: the next metered article shows the full meter.
        assertEquals(NewsArticleAccessState.MeteredPaywallFull, state(second))
        // Asking again for second changes nothing, and the count stays at zero.
        paywall.requestMeteredAccessToArticle(second)
        assertEquals(NewsArticleAccessState.MeteredPaywallFull, state(second))
        assertEquals(0, paywall.numberOfRemainingFreeArticles)
    }

    @Test
    fun theArticleViewShowsThePaywallThatTheAccessCalls() {
        val context = RuntimeEnvironment.getApplication()
        // An empty asset pack folder, so the pack has no paywall overlay file yet.
        val assets = File(context.filesDir, "pack").apply { mkdirs() }
        val source = AssetPackSource().apply { injectAssetPack(AssetPack(assets.path, DisplayMetrics(), 1f)) }
        val models = ViewModelProvider(paywall, AssetPackHtmlProvider(source) { null }, context.resources)
        fun model(article: NewsArticleFeedArticle) = models.viewModel(article).blockingGet()

        // A free article needs no paywall.
        assertEquals(ViewModel.State.NONE, model(article(null)).state)
        val premium = model(article(listOf("premium")))
        assertEquals(ViewModel.State.PAYWALL, premium.state)
        // A premium article gets the paywall screen file.
        assertEquals(AssetPackHtmlFile.PaywallScreen, premium.paywallFile)

        val metered = article(listOf("premium"), metered = true)
        val overlay = model(metered)
        assertEquals(ViewModel.State.METER_OVERLAY, overlay.state)
        assertEquals(AssetPackHtmlFile.MeteredArticleOverlay, overlay.meterOverlayFile)
        // Before use, a metered article shows the meter overlay with one free article left.
        assertEquals(1, overlay.freeStoriesLeft)

        paywall.requestMeteredAccessToArticle(metered)
        // Once the meter has opened it, the article shows only the meter strip.
        assertEquals(ViewModel.State.METER_STRIP, model(metered).state)
        // With the period's article spent, the next one gets the full paywall, as an overlay once
        // the asset pack holds one.
        val next = article(listOf("premium"), metered = true)
        assertEquals(ViewModel.State.PAYWALL, model(next).state)
        File(assets, "paywall-overlay.html").writeText("<html></html>")
        // The overlay file written into the pack is picked up by the next call, without rebuilding
        // the provider.
        assertEquals(ViewModel.State.PAYWALL_OVERLAY, model(next).state)
    }
}
