/*
 * Turns news feeds into streak articles. The live flow of feeds is mapped through streakArticles.
 * fetchYesterday downloads one URL into memory, requires HTTP 200, then parses it on parseContext.
 * Download, status or parse failures are logged and give null, while cancellation still
 * propagates.
 */
package fi.selbenix.maggio.library.streak

import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Log
import fi.selbenix.common.rx.UrlDownloadRequest
import fi.selbenix.common.rx.UrlDownloadResponse
import fi.selbenix.common.rx.UrlSingleFactory
import fi.selbenix.common.rx.valueOrThrow
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedParser
import java.net.URL
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

public class StreakNewsFeedSource(
	newsFeeds: Flow<NewsFeed>,
	private val requestFactory: UrlSingleFactory,
	private val parseContext: CoroutineContext = CoroutineContexts.cpuPool,
) : StreakFeedSource {
	/**
	 * The flow is cold, so each collector of getFeedArticles runs this mapping again on every
	 * emitted feed.
	 */
	private val feedArticles: Flow<List<StreakFeedArticle>> = newsFeeds.map(StreakNewsFeedSourceKt::streakArticles)

	override fun getFeedArticles(): Flow<List<StreakFeedArticle>> = feedArticles

	override suspend fun fetchYesterday(url: URL): List<StreakFeedArticle>? {
		val response = try {
			// Any other response subtype fails this cast, and the catch below turns that into
			// null.
			requestFactory.makeMemorySingle(UrlDownloadRequest(url)).valueOrThrow() as UrlDownloadResponse.Memory
		} catch (e: CancellationException) {
			throw e
		} catch (e: Exception) {
			Log.warn("Can't load yesterday's feed $url", e)
			return null
		}
		if (response.statusCode != 200) {
			Log.warn("Can't load yesterday's feed $url: HTTP ${response.statusCode}")
			return null
		}
		return withContext(parseContext) {
			try {
				// The bytes are always decoded as UTF-8, whatever charset the server declares.
				StreakNewsFeedSourceKt.streakArticles(NewsFeedParser.parseNewsFeed(String(response.bytes, Charsets.UTF_8)))
			} catch (e: Exception) {
				Log.warn("Can't parse yesterday's feed $url", e)
				null
			}
		}
	}
}
