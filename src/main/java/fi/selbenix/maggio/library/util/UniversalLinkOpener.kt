/*
 * Turns a URL into in-app navigation by running a JavaScript link parser taken from the user's app
 * config, then dispatching on what it recognizes. isUniversalLink only asks whether the parser
 * recognizes the URL. tryToOpenUniversalLink passes the URL through a UniversalLinkHandler and
 * routes the resulting action to sign-in, registration, paywall, edition, audio, podcast, book,
 * section or web-view screens. The private helpers each look up a target through injected
 * collaborators or BooksGateway, and return quietly when that target is absent. Podcast playback
 * is the one asynchronous path: it wraps a coroutine in the injected scope with busy-indicator
 * calls and reports failures through a callback.
 */
package fi.selbenix.maggio.library.util

import android.content.Context

import fi.selbenix.booklibraryui.BooksView
import fi.selbenix.booklibraryui.BooksView.Detail
import fi.selbenix.booklibraryui.PodcastPlaybackException
import fi.selbenix.booklibraryui.feed.PodcastIdentifier
import fi.selbenix.booklibraryui.feed.PodcastIdentifier.EpisodeRssId
import fi.selbenix.booklibraryui.feed.PodcastIdentifier.FeedUrl
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.books.BooksGateway
import fi.selbenix.maggio.library.liveaudio.toMetadata
import fi.selbenix.maggio.library.news.ArticleContext
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.NewsArticleOpenerFactory
import fi.selbenix.maggio.library.news.NewsSectionOpenerFactory
import fi.selbenix.maggio.library.news.SelectionItemAction
import fi.selbenix.maggio.library.notifications.EditionBookmarkOpener
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.AssetWebViewFragment
import fi.selbenix.maggio.library.ui.FragmentPresenter
import fi.selbenix.maggio.library.ui.LibraryViewController
import fi.selbenix.maggio.library.ui.NavigationCoordinator
import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.maggio.library.ui.editions.EditionOpeningInfo
import fi.selbenix.maggio.library.util.UniversalLinkParserResult.Book
import fi.selbenix.maggio.library.util.UniversalLinkParserResult.Edition
import fi.selbenix.maggio.library.util.UniversalLinkParserResult.LiveAudio
import fi.selbenix.maggio.library.util.UniversalLinkParserResult.None
import fi.selbenix.maggio.library.util.UniversalLinkParserResult.OpenApp
import fi.selbenix.maggio.library.util.UniversalLinkParserResult.Podcast
import fi.selbenix.maggio.library.util.UniversalLinkParserResult.PodcastEpisode
import fi.selbenix.maggio.library.util.UniversalLinkParserResult.PodcastSeries
import fi.selbenix.maggio.library.util.UniversalLinkParserResult.SectionAsset
import fi.selbenix.maggio.library.util.UniversalLinkParserResult.SectionFront
import fi.selbenix.maggio.library.util.UniversalLinkParserResult.SectionFrontUrl
import fi.selbenix.maggio.library.util.UniversalLinkParserResult.WebViewAsset

import kotlinx.coroutines.CoroutineScope

/**
 * The two nullable factories make news links optional: when the section factory is null, section
 * links are dropped. setBusyVisible, onUserVisibleError and scope are used only by the podcast
 * play path.
 */
public class UniversalLinkOpener(
    private val context: Context,
    private val userProfile: UserProfile,
    private val newsArticleOpenerFactory: NewsArticleOpenerFactory?,
    private val navigationCoordinator: NavigationCoordinator,
    private val newsSectionOpenerFactory: NewsSectionOpenerFactory?,
    private val fragmentPresenter: FragmentPresenter,
    private val libraryViewController: LibraryViewController,
    private val setBusyVisible: (Boolean) -> Unit,
    private val onUserVisibleError: (String) -> Unit,
    private val scope: CoroutineScope
) {
    /**
     * Any parse result other than None counts as a universal link, so a missing parser script
     * means false. The parser is created per call and closed by use even if parse throws.
     */
    public fun isUniversalLink(url: String): Boolean {
        val js = userProfile.appConfig?.newsConfig?.universalLinkParserJs ?: return false
        return UniversalLinkParser(js).use { parser ->
            parser.parse(url) != None
        }
    }

    /**
     * Without a script, completionHandler gets false here. Otherwise it goes to the handler, which
     * decides when to call it. Every outcome except NotHandled and a None parse result returns
     * HANDLED, including Article and ArticlePresented, which do nothing here.
     */
    public fun tryToOpenUniversalLink(
        url: String,
        source: NavigationSource,
        articleIdentification: NewsArticleIdentification?,
        completionHandler: (Boolean) -> Unit
    ): SelectionItemAction {
        val js = userProfile.appConfig?.newsConfig?.universalLinkParserJs
        if (js == null) {
            completionHandler(false)
            return SelectionItemAction.NOT_HANDLED
        }
        // Built only when the caller identifies an article, and passed only to the sign-in and
        // registration views.
        val articleContext = if (articleIdentification != null) ArticleContext(articleIdentification, source) else null
        val editionBookmarkOpener = EditionBookmarkOpener()

        // The handler serves this one URL. It is invalidated right after its synchronous call
        // returns, before any dispatch below.
        val handler = UniversalLinkHandler(js, newsArticleOpenerFactory)
        val action = handler.tryToOpenUniversalLink(url, source, completionHandler)
        handler.invalidate()

        when (action) {
            is UniversalLinkHandler.Action.SignIn -> navigationCoordinator.showModalSignInView(action.params, articleContext)
            is UniversalLinkHandler.Action.RegisterUser -> navigationCoordinator.showModalRegisterUserView(action.params, articleContext)
            is UniversalLinkHandler.Action.PurchaseFlow -> navigationCoordinator.showIapPaywallView(action.params)
            is UniversalLinkHandler.Action.UlpResult -> {
                when (val ulpResult = action.result) {
                    is Edition -> {
                        // A fresh EditionBookmarkOpener, created per call above, opens the
                        // edition.
                        editionBookmarkOpener.openIssue(EditionOpeningInfo.fromUniversalLinkResult(ulpResult))
                    }
                    is LiveAudio -> openLiveAudio(ulpResult)
                    is Podcast -> openPodcast(ulpResult.seriesId, ulpResult.episodeId)
                    is PodcastEpisode -> openPodcastEpisode(ulpResult.id, ulpResult.mode)
                    is PodcastSeries -> openPodcastSeries(ulpResult.url)
                    is Book -> openBook(ulpResult.id)
                    is SectionAsset -> openAssetWebViewFragment(ulpResult.name)
                    is SectionFront -> libraryViewController.showTab(ulpResult.tabId)
                    is SectionFrontUrl -> openSectionUrl(ulpResult, source)
                    is WebViewAsset -> openAssetWebView(ulpResult.name, ulpResult.fragment)
                    is UniversalLinkParserResult.Article -> {}
                    is OpenApp -> {
                        // Silently ignored when no open-app handler is registered on Provider.
                        Provider.openAppUrlHandler.value?.handleOpenAppUrl(ulpResult.url)
                    }
                    is None -> return SelectionItemAction.NOT_HANDLED
                }
            }
            // The handler has already shown the article itself, so nothing remains to do.
            UniversalLinkHandler.Action.ArticlePresented -> { /* No action */ }
            UniversalLinkHandler.Action.NotHandled -> return SelectionItemAction.NOT_HANDLED
        }

        return SelectionItemAction.HANDLED
    }

    private fun openSectionUrl(sectionFrontUrl: UniversalLinkParserResult.SectionFrontUrl, source: NavigationSource) {
        // With no factory the link is dropped, yet the caller still reports HANDLED.
        val opener = newsSectionOpenerFactory?.newSectionOpener() ?: return
        opener.openSection(sectionFrontUrl, source)
    }

    private fun openAssetWebView(name: String, fragment: String?) {
        navigationCoordinator.showViewFromAsset(name, fragment)
    }

    private fun openAssetWebViewFragment(name: String) {
        // Presented as a fragment, unlike WebViewAsset links, which go through the navigation
        // coordinator with an optional fragment name.
        fragmentPresenter.presentFragment(AssetWebViewFragment.create(name), "section asset")
    }

    private fun openBook(bookId: Guid) {
        // Does nothing when BooksGateway offers no library controller, and the same holds for
        // every books-view helper below.
        BooksGateway.bookLibraryController()?.openBooksView(Detail.Book(bookId))
    }

    private fun openLiveAudio(liveAudio: LiveAudio) {
        // The link's fullPlayer flag is passed to startPlayback unchanged.
        BooksGateway.liveAudioPlayer()?.startPlayback(liveAudio.toMetadata(), liveAudio.fullPlayer)
    }

    private fun openPodcast(seriesIdString: String, episodeIdString: String?) {
        // A bad series id aborts with a warning. A bad episode id does not: it turns into null and
        // falls back to the series view. For example, a valid series with episode text "x" that
        // fails to parse opens SeriesGuid(seriesId).
        val seriesId = Guid.newGuid(seriesIdString)
        if (seriesId == null) {
            Log.warn("Cannot open podcast: invalid series id '$seriesIdString'")
            return
        }
        val episodeId = if (episodeIdString != null) Guid.newGuid(episodeIdString) else null
        val podcastIdentifier = if (episodeId != null) {
            PodcastIdentifier.SeriesAndEpisodeGuids(seriesId, episodeId)
        } else {
            PodcastIdentifier.SeriesGuid(seriesId)
        }
        BooksGateway.bookLibraryController()?.openBooksView(BooksView.PodcastSeries(podcastIdentifier))
    }

    private fun openPodcastEpisode(id: String, mode: UniversalLinkParserResult.PodcastEpisode.Mode) {
        when (mode) {
            UniversalLinkParserResult.PodcastEpisode.Mode.Play -> {
                // The controller is checked before the busy indicator is shown, so a missing
                // controller never leaves the indicator on.
                val controller = BooksGateway.bookLibraryController() ?: return
                setBusyVisible(true)
                scope.launchWithOuterScope {
                    val result = controller.playPodcastEpisode(EpisodeRssId(id))
                    // Hidden once playPodcastEpisode returns, on success and on failure alike.
                    setBusyVisible(false)
                    if (result.isFailure) {
                        // Code 0 is shown when the failure is not a PodcastPlaybackException or
                        // carries no error code. A failure with code 7, for example, formats the
                        // message with 7.
                        val error = result.exceptionOrNull() as? PodcastPlaybackException
                        onUserVisibleError(context.getString(R.string.ui_podcast_open_error, error?.errorCode?.code ?: 0))
                    }
                }
            }
            // Opens the episode detail page without playing it, and needs no busy indicator.
            UniversalLinkParserResult.PodcastEpisode.Mode.OpenDetailView -> {
                val controller = BooksGateway.bookLibraryController() ?: return
                controller.openBooksView(Detail.PodcastEpisode(EpisodeRssId(id)))
            }
        }
    }

    /**
     * Opens the series by its feed URL, whereas openPodcast identifies a series by Guid.
     */
    private fun openPodcastSeries(url: String) {
        BooksGateway.bookLibraryController()?.openBooksView(BooksView.PodcastSeries(FeedUrl(url)))
    }
}
