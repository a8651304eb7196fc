package fi.selbenix.maggio.library.streak

import android.app.Application
import fi.selbenix.common.JsonSerialization
import fi.selbenix.common.rx.UrlDownloadResponse
import fi.selbenix.common.rx.UrlSingleFactory
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.maggio.library.bookshelflist.ListApi
import fi.selbenix.maggio.library.bookshelflist.ListApiNetworking
import fi.selbenix.maggio.library.bookshelflist.ListApiParser
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.net.URL
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Base64
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StreakServiceLiveTest {
    @get:Rule
    val folder = TemporaryFolder()

    // The list server: list id -> item id -> properties, answering ListApi's PUT and GET.
    private val lists = mutableMapOf<String, MutableMap<String, JsonElement>>()
    private val jwt = "h." + Base64.getUrlEncoder().withoutPadding().encodeToString("""{"sub":"user-1"}""".toByteArray()) + ".s"
    private val server = UrlSingleFactory { request ->
        val path = request.url.path.split("/").drop(2)
        val body = if (request.method == URLDownload.RequestMethod.PUT) {
            val sent = request.bytesToUpload?.let { Json.parseToJsonElement(it.decodeToString()).jsonObject["properties"] }
            lists.getOrPut(path[0]) { mutableMapOf() }[path[1]] = sent ?: JsonObject(emptyMap())
            ""
        } else {
            JsonObject(mapOf("data" to JsonObject(lists.mapValues { (_, items) ->
                JsonArray(items.map { (id, properties) -> JsonObject(mapOf("id" to JsonPrimitive(id), "properties" to properties)) })
            }))).toString()
        }
        Single.just(UrlDownloadResponse.Memory(body.toByteArray(), { null }, 200))
    }

    private fun service(now: Instant, article: StreakFeedArticle): StreakService {
        val parser = ListApiParser(JsonSerialization.default)
        val networking = ListApiNetworking(ListApi("https://lists.example/lists", JsonSerialization.default) { jwt }, server, parser)
        val ids = mapOf(StreakList.READ_ARTICLES to "read", StreakList.SHARED_ARTICLES to "shared", StreakList.COMPLETED_DAYS to "days")
        val backend = StreakListApiBackend(ids.mapValues { StreakListApiBackend.makeListService(it.value, networking, parser, CompositeDisposable()) })
        val feed = object : StreakFeedSource {
            override fun getFeedArticles() = flowOf(listOf(article))
            override suspend fun fetchYesterday(feedUrl: URL): List<StreakFeedArticle>? = null
        }
        val lifecycle = object : StreakLifecycleSignals {
            override fun getForeground() = emptyFlow<Unit>()
            override fun getClockChanged() = emptyFlow<Unit>()
        }
        val config = StreakServiceConfig(ZoneId.of("Europe/Helsinki"), StreakServiceConfig.Lists("read", "shared", "days"), 1, null, null)
        return StreakServiceLive(
            config, backend, feed, StreakFixedAuthState("user-1"), lifecycle,
            SqliteStreakStoreFactory(folder.newFolder()), Clock.fixed(now, ZoneOffset.UTC),
            CoroutineScope(Dispatchers.Main), Dispatchers.Unconfined,
        )
    }

    @Test
    fun aReadArticleOfTheDayCompletesItOnTheListServerAndCountsOnOtherDevicesAndTheNextDay() {
        // 23:30 UTC is already the next day in Helsinki: the article and the read share that day.
        val now = Instant.parse("2026-03-09T23:30:00Z")
        val article = StreakFeedArticle("p1", Instant.parse("2026-03-09T22:15:00Z"), null)
        val reader = service(now, article)
        ShadowLooper.idleMainLooper()
        assertEquals(StreakServiceStreakStatus(0, null, 0, 1, 0, false), reader.streakStatus.value)

        reader.recordArticle("p1")
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(StreakServiceStreakStatus(0, null, 1, 1, 1, true), reader.streakStatus.value)
        assertEquals(setOf("p1"), lists["read"]?.keys)
        assertEquals(setOf("2026-03-10"), lists["days"]?.keys)
        reader.invalidate()

        // Another device with an empty store gets the same status from the list server alone.
        val other = service(now, article)
        ShadowLooper.idleMainLooper()
        assertEquals(StreakServiceStreakStatus(0, null, 1, 1, 1, true), other.streakStatus.value)
        other.invalidate()

        // The next day the streak holds through yesterday, and today's count starts over.
        val tomorrow = service(now.plus(Duration.ofDays(1)), article)
        ShadowLooper.idleMainLooper()
        assertEquals(StreakServiceStreakStatus(0, null, 0, 1, 1, false), tomorrow.streakStatus.value)
        tomorrow.invalidate()
    }
}
