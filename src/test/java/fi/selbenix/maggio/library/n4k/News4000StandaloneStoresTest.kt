package fi.selbenix.maggio.library.n4k

import android.app.Application
import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.JsonSerialization
import fi.selbenix.common.rx.UrlDownloadResponse
import fi.selbenix.common.rx.UrlSingleFactory
import fi.selbenix.common.sharedstate.SharedStateStorage
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.maggio.library.bookshelflist.ListApi
import fi.selbenix.maggio.library.bookshelflist.ListApiCache
import fi.selbenix.maggio.library.bookshelflist.ListApiCachePersistence
import fi.selbenix.maggio.library.bookshelflist.ListApiNetworking
import fi.selbenix.maggio.library.bookshelflist.ListApiParser
import fi.selbenix.maggio.library.bookshelflist.ListApiService
import fi.selbenix.maggio.library.news.savedarticles.SavedArticlesService
import fi.selbenix.maggio.library.streak.StreakService
import fi.selbenix.maggio.library.streak.StreakServiceStreakStatus
import fi.selbenix.maggio.library.util.ForegroundToastPoster
import fi.selbenix.maggio.library.util.StringProvider
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset
import java.util.Base64
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * A section front's membership taps and tests against the app's services: saving goes to the
 * saved articles list, "unread" follows the streak's read and non-countable articles.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class News4000StandaloneStoresTest {
    private val saved = linkedSetOf<String>()
    private val server = UrlSingleFactory { request ->
        val id = request.url.path.substringAfterLast("/saved", "").trim('/')
        when (request.method) {
            URLDownload.RequestMethod.PUT -> saved.add(id)
            URLDownload.RequestMethod.DELETE -> saved.remove(id)
            else -> Unit
        }
        val body = """{"data":{"saved":[${saved.joinToString(",") { """{"id":"$it"}""" }}]}}"""
        Single.just(UrlDownloadResponse.Memory(body.toByteArray(), { null }, 200))
    }

    private val read = MutableStateFlow<Set<String>?>(null)
    private val nonCountable = MutableStateFlow<Set<String>>(emptySet())
    private val recorded = mutableListOf<String>()
    private val streak = object : StreakService {
        override fun getStreakStatus(): StateFlow<StreakServiceStreakStatus?> = MutableStateFlow(null)
        override fun getReadArticles(): StateFlow<Set<String>?> = read
        override fun getNonCountableArticles(): StateFlow<Set<String>> = nonCountable
        override fun recordArticle(articleId: String) { recorded += articleId }
        override fun recordShare(articleHref: String) = Unit
        override fun invalidate() = Unit
    }

    private fun savedArticles(): SavedArticlesService {
        val context: Application = RuntimeEnvironment.getApplication()
        val token = "h." + Base64.getUrlEncoder().withoutPadding().encodeToString("""{"sub":"u"}""".toByteArray()) + ".s"
        val parser = ListApiParser(JsonSerialization.default)
        val list = ListApiService(
            listId = "saved",
            maxOperations = 3,
            networking = ListApiNetworking(ListApi("https://lists.example/saved", JsonSerialization.default) { token }, server, parser),
            parser = parser,
            cache = ListApiCache(object : ListApiCachePersistence {
                override fun save(data: String) {}
                override fun delete() {}
                override fun read(): String? = null
            }),
            disposeBag = CompositeDisposable(),
        )
        return SavedArticlesService(null, list, ForegroundToastPoster(context, ApplicationLifecycle()), CompositeDisposable(), StringProvider(context, Locale.ROOT))
    }

    @Test
    fun savingFromTheFrontReachesTheSavedListAndUnreadFollowsTheStreak() {
        val today = News4000Today(ZoneOffset.UTC, Clock.fixed(Instant.parse("2026-03-01T10:00:00Z"), ZoneOffset.UTC), emptyFlow(), emptyFlow(), CoroutineScope(Job()))
        val stores = News4000StandaloneStores(savedArticles(), streak, SharedStateStorage(), today)
        val handler = News4000TapHandler(stores.membership, stores.sharedState, News4000InMemoryAlternativesStore(), News4000SdkIntegrations(), { _: Any? -> })
        fun member(set: String, id: String) = News4000MembershipStoreKt.passes(stores.membership, News4000Test.Contains(set, id))

        handler.handleTaps(listOf(News4000TapTarget.ToggleMembership(News4000MembershipSet.SAVED_ARTICLES, "a1")))
        // Saving reads the article on a background thread first, then saves on the main looper.
        val end = System.currentTimeMillis() + 5_000
        while (saved.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertEquals(setOf("a1"), saved)
        assertTrue(member(News4000MembershipSet.SAVED_ARTICLES, "a1"))
        handler.handleTaps(listOf(News4000TapTarget.ToggleMembership(News4000MembershipSet.SAVED_ARTICLES, "a1")))
        ShadowLooper.idleMainLooper()
        assertEquals(emptySet<String>(), saved)

        // Without the streak's read list nothing is unread.
        assertFalse(member(News4000MembershipSet.UNREAD_ARTICLES, "a1"))
        read.value = setOf("a2")
        nonCountable.value = setOf("a3")
        assertTrue(member(News4000MembershipSet.UNREAD_ARTICLES, "a1"))
        assertFalse(member(News4000MembershipSet.UNREAD_ARTICLES, "a2"))
        assertFalse(member(News4000MembershipSet.UNREAD_ARTICLES, "a3"))

        stores.markArticleAsRead("a1")
        assertEquals(listOf("a1"), recorded)
    }
}
