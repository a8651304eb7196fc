/*
 * Wires SavedArticlesService to a real ListApiService whose networking goes to an in-process fake
 * list server. It checks that the service's article set follows the server's, and that with no
 * token the service asks for sign-in instead of saving. The fake server and the test share saved
 * and token, so the test can change the token between steps.
 */
package fi.selbenix.maggio.library.news.savedarticles

import android.app.Application
import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.JsonSerialization
import fi.selbenix.common.rx.UrlDownloadResponse
import fi.selbenix.common.rx.UrlSingleFactory
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.maggio.library.bookshelflist.ListApi
import fi.selbenix.maggio.library.bookshelflist.ListApiCache
import fi.selbenix.maggio.library.bookshelflist.ListApiCachePersistence
import fi.selbenix.maggio.library.bookshelflist.ListApiNetworking
import fi.selbenix.maggio.library.bookshelflist.ListApiParser
import fi.selbenix.maggio.library.bookshelflist.ListApiService
import fi.selbenix.maggio.library.util.ForegroundToastPoster
import fi.selbenix.maggio.library.util.StringProvider
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.util.Base64
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SavedArticlesServiceTest {
    @Test
    fun savedArticlesFollowTheListServerAndAskForSignInWithoutIt() {
        val saved = linkedSetOf<String>()
        // A three-part token whose middle part carries the subject; the ListApi lambda reads this
        // variable on each request, so setting it to null later takes effect.
        var token: String? = "h." + Base64.getUrlEncoder().withoutPadding().encodeToString("""{"sub":"u"}""".toByteArray()) + ".s"
        // For .../saved/a the id is a, and for the list URL itself it is an empty string; any
        // method other than PUT or DELETE leaves the set alone.
        val server = UrlSingleFactory { request ->
            val id = request.url.path.substringAfterLast("/saved", "").trim('/')
            when (request.method) {
                URLDownload.RequestMethod.PUT -> saved.add(id)
                URLDownload.RequestMethod.DELETE -> saved.remove(id)
                else -> Unit
            }
            // Every reply, whatever the method, is the full current list.
            val body = """{"data":{"saved":[${saved.joinToString(",") { """{"id":"$it"}""" }}]}}"""
            Single.just(UrlDownloadResponse.Memory(body.toByteArray(), { null }, 200))
        }
        val context: Application = RuntimeEnvironment.getApplication()
        val parser = ListApiParser(JsonSerialization.default)
        val listService = ListApiService(
            listId = "saved",
            maxOperations = 3,
            networking = ListApiNetworking(ListApi("https://lists.example/saved", JsonSerialization.default) { token }, server, parser),
            parser = parser,
            cache = ListApiCache(object : ListApiCachePersistence {
                // Persistence that stores nothing, so the list starts empty and comes only from
                // the server.
                override fun save(data: String) {}
                override fun delete() {}
                override fun read(): String? = null
            }),
            disposeBag = CompositeDisposable(),
        )
        val service = SavedArticlesService(
            null, listService, ForegroundToastPoster(context, ApplicationLifecycle()), CompositeDisposable(), StringProvider(context, Locale.ROOT),
        )
        var loginRequests = 0
        // Counts each sign-in request the service emits.
        service.loginRequired.subscribe { loginRequests++ }

        service.saveArticle("a")
        service.saveArticle("b")
        service.forgetArticle("a")
        // A blank ID is expected not to reach the server.
        service.saveArticle(" ")
        // Runs the work the service posted to the main looper before the state is read.
        ShadowLooper.idleMainLooper()
        assertEquals(setOf("b"), service.articles.value)
        assertEquals(setOf("b"), saved)

        token = null
        // Without a token the save is not sent; one sign-in request is made instead.
        service.saveArticle("c")
        ShadowLooper.idleMainLooper()
        assertEquals(1, loginRequests)
        assertEquals(setOf("b"), saved)
    }
}
