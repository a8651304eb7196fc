package fi.selbenix.booklibraryui

import android.app.Activity
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import fi.selbenix.ads.AdManager
import fi.selbenix.booklibraryui.analytics.BookEventLogger
import fi.selbenix.booklibraryui.analytics.BooksAnalyticsEventForwarder
import fi.selbenix.booklibraryui.analytics.BooksAnalyticsEventListener
import fi.selbenix.booklibraryui.analytics.BooksMultiAnalytics
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.binding.DataBindingValueProvider
import fi.selbenix.booklibraryui.binding.FontProvider
import fi.selbenix.booklibraryui.controllers.BookLoadingController
import fi.selbenix.booklibraryui.controllers.BookPositions
import fi.selbenix.booklibraryui.controllers.SyncedReadingPositionProvider
import fi.selbenix.booklibraryui.controllers.LibraryFilterController
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMainLayoutBinding
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.feed.CompositionProvider
import fi.selbenix.booklibraryui.feed.PodcastIdentifier
import fi.selbenix.booklibraryui.feed.PodcastProvider
import fi.selbenix.booklibraryui.feed.RemoteMetadataProvider
import fi.selbenix.booklibraryui.fragments.BookDetailsFragment
import fi.selbenix.booklibraryui.fragments.CategoryBrowseFragment
import fi.selbenix.booklibraryui.fragments.CompositionFragment
import fi.selbenix.booklibraryui.fragments.LibraryFragment
import fi.selbenix.booklibraryui.fragments.PodcastFragment
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.imageloading.createCoilImageLoader
import fi.selbenix.booklibraryui.openBooksView as openBooksViewWhenContentReady
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.EditionsBooksContext
import fi.selbenix.booklibraryui.library.LocalItemStore
import fi.selbenix.booklibraryui.metadata.BookMetadataProvider
import fi.selbenix.booklibraryui.model.ItemProvider
import fi.selbenix.booklibraryui.playlists.PlaylistStore
import fi.selbenix.booklibraryui.playlists.PlaylistsAudiobooksGateway
import fi.selbenix.booklibraryui.playlists.PlaylistsDiskStore
import fi.selbenix.booklibraryui.playlists.PlaylistsNetworking
import fi.selbenix.booklibraryui.playlists.TrackMetadataNetworking
import fi.selbenix.booklibraryui.ratings.RatingsProvider
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.booklibraryui.readinglist.ReadingListController
import fi.selbenix.booklibraryui.readinglist.ReadingListHostStore
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListEventStore
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncNetworking
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncServerDiskStore
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncService
import fi.selbenix.booklibraryui.position.MediaType
import fi.selbenix.booklibraryui.position.MediaTypeSerialization
import fi.selbenix.booklibraryui.position.PositionEventBridge
import fi.selbenix.booklibraryui.position.PositionSyncDelay
import fi.selbenix.booklibraryui.position.PositionSyncLocalStore
import fi.selbenix.booklibraryui.position.PositionSyncNetworking
import fi.selbenix.booklibraryui.position.PositionSyncReducerContext
import fi.selbenix.booklibraryui.position.PositionSyncService
import fi.selbenix.booklibraryui.position.PositionSyncState
import fi.selbenix.booklibraryui.recommendations.CompositionRecommendationsFetch
import fi.selbenix.booklibraryui.recommendations.RecommendationsNetworking
import fi.selbenix.booklibraryui.recommendations.RecommendationsProvider
import fi.selbenix.booklibraryui.search.SearchResultsProvider
import fi.selbenix.booklibraryui.settings.AlbumPlaybackSettingsStore
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.JsonSerialization
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.Scopes
import fi.selbenix.common.appconfig.AppconfigDownload
import fi.selbenix.common.appconfig.BooksConfig
import fi.selbenix.common.appconfig.ConfigStore
import fi.selbenix.common.appconfig.GsonProvider
import fi.selbenix.common.appconfig.UrlProvider
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.extensions.toAndroidUri
import fi.selbenix.common.networking.AppdataNetworkingImpl
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper
import fi.selbenix.common.reducerstore.Reducer
import fi.selbenix.common.reducerstore.ReducerStore
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.optionalSubscribeBy
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.ui.tabbar.ITab
import fi.selbenix.common.ui.tabbar.LibraryVisibilityTracker
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.schedulers.Schedulers
import fi.selbenix.rxjava.subjects.PublishSubject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import java.io.File
import java.net.URL
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The books library's hub. Built once (Richie.books), it reads the books appconfig of the app id, builds
 * the library's services and registers them in Provider, downloads the app content (compositions,
 * ratings) and keeps ContentState in step; the host then shows the library in its views
 * (showLibraryInView) or opens single views of it (booksView).
 */
class BookLibraryController(
    context: Context,
    richieAppIdentifier: String,
    private val extraCompositions: Collection<String>,
    adManager: AdManager,
    private val tokenProvider: TokenProvider,
    editionsBooksContext: EditionsBooksContext?,
    bookOpening: BookOpening?,
    categoryListIconProvider: CategoryListIconProvider?,
    fontProvider: DataBindingValueProvider.Fonts?,
    colorProvider: DataBindingValueProvider.Colors?,
    private val enableSyncByDefault: Boolean,
    private val appdataNetworking: AppdataNetworkingImpl,
    analyticsEventListener: BooksAnalyticsEventListener?,
) {
    private val context: Context = context.applicationContext
    private val mainExecutor: Executor = ContextCompat.getMainExecutor(this.context)
    private val backgroundExecutor: Executor = Executors.newSingleThreadExecutor()
    private val gson: Gson = GsonProvider.INSTANCE.defaultGson
    private val json: Json = JsonSerialization.default
    private val networkStateProvider = NetworkStateProvider(this.context)
    private val preferences = this.context.getSharedPreferences("richie-books", Context.MODE_PRIVATE)
    private val libraryDir = File(this.context.filesDir, "booklibrary")
    private val disposeBag = CompositeDisposable()
    private val contentUpdated = PublishSubject.create<Unit>()

    /** The state of the app content (compositions): the library views wait for READY. */
    val contentState = ContentState()

    /** Collects the players' states for the miniplayers and publishes requests to open a player. */
    val audioPlayerGateway = AudioPlayerGateway()

    /**
     * The host's action bar, or the library's own once a view is shown. Each host activity brings its
     * own bar, so a new holder takes the bar of the next one.
     */
    var actionBarProvider = ProviderSingleOptionalWrapper<ActionBarProvider>()
        private set

    var uiConfiguration: BookLibraryUiConfiguration? = null
        private set
    var uiHelpers: UiHelpers? = null
        private set
    var externalEvents: ExternalEvents? = null
        private set
    var featuredHeaderViewUpdater: FeaturedHeaderViewUpdater? = null

    private val didOpenOverlayViewPublisher = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /** Emits when the host opened a view over the library (sign-in, paywall). */
    val didOpenOverlayView: SharedFlow<Unit> = didOpenOverlayViewPublisher.asSharedFlow()

    private val actionBarUpdatedPublisher = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /** Emits when the host's action bar or UI configuration changed, so the fragments redraw their bars. */
    val actionBarUpdated: SharedFlow<Unit> = actionBarUpdatedPublisher.asSharedFlow()

    private var viewController: BookLibraryViewController? = null

    private val configStore: ConfigStore<BooksConfig>
    private val bookLibrary: BookLibrary

    init {
        Log.debug(BookLibraryControllerLogMessage())
        val appConfigPreferences = this.context.getSharedPreferences("richie-books-appconfig", Context.MODE_PRIVATE)
        configStore = ConfigStore(BooksConfig.serializer(), appConfigPreferences)
        // The library's views find the controller here.
        Provider.bookLibraryController.set(this)
        Provider.configStore.set(configStore)
        Provider.tokenProvider.set(tokenProvider)
        Provider.bookOpening.set(bookOpening)
        Provider.categoryListIconProvider.set(categoryListIconProvider)
        // A book link may open the library's views before any library view is installed.
        BookLibraryViewsKt.initializeDefaultResourceProviders(this.context)
        fontProvider?.let { FontProvider.INSTANCE.setProvider(it) }
        colorProvider?.let { ColorProvider.setProvider(it) }

        val urlProvider = BookLibraryUrlProvider(configStore)
        val coverInfoProvider = CoverInfoProvider(Provider.appContentProvider) { uiConfiguration?.defaultCoverSize }
        Provider.coverInfoProvider.set(coverInfoProvider)
        // The covers load through the library's own coil image loader.
        createCoilImageLoader(this.context, networkStateProvider)
            .subscribeBy(onSuccess = { Provider.coverImageLoading.set(CoverImageLoading(it)) })
            .disposeIn(disposeBag)
        bookLibrary = BookLibrary(
            this.context,
            adManager,
            editionsBooksContext,
            urlProvider,
            tokenProvider,
            appdataNetworking,
            appdataNetworking,
            coverInfoProvider,
            LocalItemStore(File(libraryDir, "items"), gson, mainExecutor, backgroundExecutor),
            json,
        )
        Provider.bookLibrary.set(bookLibrary)
        editionsBooksContext?.let { Provider.editionsEventLogger.set(it.eventLogger) }

        val lastAccessedStore = LastAccessedStore(this.context)
        Provider.lastAccessedStore.set(lastAccessedStore)
        val readingListController = ReadingListController(bookLibrary)
        Provider.readingListController.set(readingListController)
        Provider.bookPositions.set(BookPositions(bookLibrary))
        Provider.itemProvider.set(ItemProvider(bookLibrary, Provider.playlistStore))
        Provider.bookLoadingController.set(
            BookLoadingController(
                bookLibrary,
                tokenProvider,
                bookOpening,
                readingListController,
                lastAccessedStore,
                editionsBooksContext?.eventLogger,
            ) { uiHelpers?.activity?.invoke() },
        )
        Provider.interestTracker.set(BooksContentInterestTracker(this.context))
        // The miniplayers follow the audiobook players, and the last player's state is kept for the next start.
        bookLibrary.addAudiobookPlayerEventListener(audioPlayerGateway)
        val playerStateStore = PlayerStateStore(Scopes.main, CoroutineContexts.fs, FileProvider.INSTANCE.playerStateFile(this.context, libraryDir), json)
        val playerStateManager = PlayerStateManager(Scopes.main, playerStateStore, Provider.itemProvider.get()!!, audioPlayerGateway.state, disposeBag)
        Provider.playerStateManager.set(playerStateManager.apply { start() })
        PlayerStateRestoration(this.context, contentState, playerStateManager, Provider.itemProvider.get()!!, { uiHelpers?.activity?.invoke() },
            Provider.bookLoadingController.get()!!, bookLibrary).restoreAudioPlayerIfNeeded()
        // The players and the details' open action read each album's shuffle and repeat settings here.
        Provider.albumPlaybackSettingsStore.set(AlbumPlaybackSettingsStore(this.context))
        // The host's analytics listener, when it gave one, hears the library's events.
        Provider.eventLogger.set(analyticsEventListener?.let { BooksMultiAnalytics(listOf(BooksAnalyticsEventForwarder(it))) })

        // Open the audio players when the miniplayers ask for them.
        audioPlayerGateway.openAudioPlayer
            .subscribeBy(onNext = { onOpenAudioPlayer(it) })
            .disposeIn(disposeBag)

        bookLibrary.load()
        // The stored books config applies at once; the download then brings the current one.
        configStore.config?.let { onConfig(it) }
        AppconfigDownload(
            UrlProvider.appConfigUrl(this.context, richieAppIdentifier),
            appdataNetworking,
            appdataNetworking,
            configStore,
            appConfigPreferences,
            networkStateProvider,
        ).download { result ->
            val config = configStore.config
            if (config == null) {
                Log.error(BookLibraryControllerNoticeMessage())
                contentState.`onContentFetchFailed$booklibraryui`()
            } else if (result == EtagDownload.Result.SUCCESS || !Provider.compositionProvider.isSet) {
                onConfig(config)
            } else {
                downloadAppContent()
            }
        }
    }

    /** Builds the services that need the books config's URLs, then downloads the app content. */
    private fun onConfig(config: BooksConfig) {
        Log.debug(BookLibraryControllerConfigAppliedMessage())
        val bookLibraryConfig = configStore.configJsonString?.let { gson.fromJson(it, BookLibraryConfig::class.java) }
        Provider.bookLibraryConfig.update(Optional(bookLibraryConfig))
        val compositionPrefixUrl = config.compositionPrefixUrl
        val bookPrefixUrl = config.bookPrefixUrl
        if (compositionPrefixUrl == null || bookPrefixUrl == null || Provider.compositionProvider.isSet) {
            downloadAppContent()
            return
        }
        val compositionProvider = CompositionProvider(
            File(libraryDir, "compositions"),
            compositionPrefixUrl,
            appdataNetworking,
            appdataNetworking,
            preferences,
            networkStateProvider,
            json,
        )
        Provider.compositionProvider.set(compositionProvider)
        val bookMetadataProvider = BookMetadataProvider(
            bookPrefixUrl,
            File(context.cacheDir, "book-metadata"),
            mainExecutor,
            backgroundExecutor,
            appdataNetworking,
            networkStateProvider,
        )
        Provider.bookMetadataProvider.set(bookMetadataProvider)
        val appContentProvider = AppContentProvider(
            RemoteMetadataProvider(bookMetadataProvider),
            compositionProvider,
            context.resources.getBoolean(R.bool.booklibraryui_music_composition_enabled),
        )
        Provider.appContentProvider.set(appContentProvider)
        // Album tracks (a playlist's rows) come from the "_music" composition: loaded now and after each content download.
        appContentProvider.updateMusicComposition()
        contentUpdated.subscribeBy { appContentProvider.updateMusicComposition() }.disposeIn(disposeBag)
        val categories = BookLibraryCategories(
            context.resources.getBoolean(R.bool.booklibraryui_categories_from_composition),
            Provider.compositionProvider,
            contentUpdated,
        )
        Provider.bookLibraryCategories.set(categories)
        Provider.podcastProvider.set(
            config.podcastPrefixUrl?.let { prefixUrl ->
                PodcastProvider(
                    File(libraryDir, "podcasts"),
                    prefixUrl,
                    config.podcastQueryUrl,
                    appdataNetworking,
                    appdataNetworking,
                    preferences,
                    networkStateProvider,
                    json,
                    mainExecutor,
                )
            },
        )
        Provider.ratingsProvider.set(
            config.ratingsPrefixUrl?.let { prefixUrl ->
                RatingsProvider(context, appdataNetworking, appdataNetworking, preferences, tokenProvider, gson, backgroundExecutor, mainExecutor, bookLibrary)
                    .apply { setPrefixUrl(prefixUrl) }
            },
        )
        bookLibraryConfig?.searchConfig?.let { searchConfig ->
            Provider.searchResultsProvider.set(SearchResultsProvider(searchConfig, appdataNetworking, json))
        }
        Provider.reviewPrompt.set(bookLibraryConfig?.reviewPrompt?.let { ReviewPrompt(it, preferences) })
        // Customer recommendations are the user's own, so they need the user's token; product ones do not.
        val recommendationsFetch = CompositionRecommendationsFetch(
            RecommendationsProvider(
                config.customerRecommendationsUrl?.let { RecommendationsNetworking(it, true, appdataNetworking, appdataNetworking, tokenProvider, gson) },
                config.productRecommendationsUrl?.let { RecommendationsNetworking(it, false, appdataNetworking, appdataNetworking, tokenProvider, gson) },
            ),
        )
        Provider.recommendationsFetch.set(recommendationsFetch)
        Provider.relatedItemsProcessor.set(
            RelatedItemsProcessor(recommendationsFetch, appContentProvider, File(context.cacheDir, "related"), mainExecutor, backgroundExecutor),
        )
        configureReadingList(config)
        config.positionSyncUrl?.let { configurePositionSync(it) }
        // The user's playlists, when the config names their URL; the library's views wait for this either way.
        Provider.playlistStore.set(config.playlistPrefixUrl?.let { url -> playlistStore(url) })
        // Without the host's analytics listener there is no book event logger, and the views that wait for it (the details' rating) go on without.
        Provider.eventLogger.single.subscribeBy { (logger) ->
            Provider.bookEventLogger.set(logger?.let { BookEventLogger(bookLibrary, it, bookMetadataProvider, categories) })
        }
        // The library's filters need the read-books list (when synced), the content and the positions.
        Provider.readBooksListStore.single
            .subscribeBy(onSuccess = { readBooksListStore ->
                val createLibraryContent = BookLibraryControllerLibraryContentFactory(
                    context,
                    Provider.readingListController.get()!!,
                    Provider.lastAccessedStore.get()!!,
                )
                Provider.libraryFilterController.set(
                    createLibraryContent(readBooksListStore, appContentProvider, Provider.bookPositions.get()!!) as LibraryFilterController,
                )
            })
            .disposeIn(disposeBag)
        downloadAppContent()
    }

    /**
     * The reading list is synced with the server when the config names its URL and sync is on; else it
     * is the host's own list (kept on the device).
     */
    private fun configureReadingList(config: BooksConfig) {
        val readingListController = Provider.readingListController.get() ?: return
        val host = DefaultReadingListHost(context)
        val readingListUrl = config.readingListUrl
        val readBooksListUrl = config.readBooksListUrl
        readingListController.readingListStore = if (readingListUrl != null && enableSyncByDefault) {
            ReadingListSyncService(
                syncNetworking(readingListUrl, TokenProvider.TokenRequestTrigger.READING_LIST_SYNC),
                ReadingListSyncServerDiskStore(File(libraryDir, "reading-list.json"), gson, backgroundExecutor, mainExecutor),
                ReadingListEventStore(File(libraryDir, "reading-list-events.json"), gson, backgroundExecutor, mainExecutor),
                host,
            )
        } else {
            ReadingListHostStore(host)
        }
        Provider.readBooksListStore.update(
            Optional(
                readBooksListUrl?.let { url ->
                    ReadBooksListStore(
                        syncNetworking(url, TokenProvider.TokenRequestTrigger.READ_BOOKS_LIST_SYNC),
                        ReadingListSyncServerDiskStore(File(libraryDir, "read-books.json"), gson, backgroundExecutor, mainExecutor),
                        ReadingListEventStore(File(libraryDir, "read-books-events.json"), gson, backgroundExecutor, mainExecutor),
                    )
                },
            ),
        )
        readingListController.readingListStore?.refresh()
    }

    /**
     * The reading and listening positions sync across the user's devices through the position service of the
     * config (set up once); the sync starts here when a user is signed in.
     */
    private fun configurePositionSync(url: URL) {
        if (Provider.positionSyncService.value != null) return
        // The position service names the media types in lower case ("epub3").
        val gson = gson.newBuilder().registerTypeAdapter(MediaType::class.java, MediaTypeSerialization()).create()
        val networking = PositionSyncNetworking(url, appdataNetworking, appdataNetworking, gson, tokenProvider)
        val localStore = PositionSyncLocalStore(backgroundExecutor, File(libraryDir, "position-keys.json"), File(libraryDir, "positions.json"), gson, mainExecutor)
        val reducer = PositionSyncReducerContext(delay = PositionSyncDelay(), localStore = localStore, executor = mainExecutor, networking = networking)
        val service = PositionSyncService(PositionEventBridge(bookLibrary), ReducerStore(PositionSyncState(), Reducer(reducer::reduce))) {
            networking.setBaseURL(URL(it))
        }
        Provider.positionSyncService.update(Optional(service))
        bookLibrary.setSyncedReadingPositionProvider(SyncedReadingPositionProvider(service))
        if (tokenProvider.hasToken) service.start()
    }

    private fun playlistStore(url: URL) = PlaylistStore(
        PlaylistsNetworking(url, appdataNetworking, tokenProvider, TokenProvider.TokenRequestTrigger.PLAYLISTS, appdataNetworking, gson, preferences),
        PlaylistsDiskStore(FileProvider.INSTANCE.playlistsDirectory(context, libraryDir), gson, Schedulers.from(mainExecutor), Schedulers.from(backgroundExecutor)),
        PlaylistsAudiobooksGateway(
            bookLibrary.audiobookLibrary,
            TrackMetadataNetworking(URL(url.toAndroidUri().buildUpon().appendPath("tracks").build().toString()), appdataNetworking, appdataNetworking, tokenProvider, TokenProvider.TokenRequestTrigger.PLAYLISTS, gson),
            Provider.coverInfoProvider.get()!!,
            Provider.lastAccessedStore.get()!!,
            Provider.bookOpening.get(),
            networkStateProvider,
        ),
    ).apply { load() }

    private fun syncNetworking(url: URL, trigger: TokenProvider.TokenRequestTrigger) =
        ReadingListSyncNetworking(url, appdataNetworking, tokenProvider, trigger, appdataNetworking, gson)

    /** Downloads the app's compositions and ratings; the result decides the content state. */
    private fun downloadAppContent() {
        contentState.`onContentWaitingForUpdate$booklibraryui`()
        AppContentDownload(Provider.ratingsProvider, Provider.compositionProvider, networkStateProvider, configStore, extraCompositions)
            .download()
            .subscribeBy(onSuccess = { availability ->
                Log.debug { compositionAvailabilityLogMessage(availability) }
                when (availability) {
                    AppContentDownload.CompositionAvailability.AVAILABLE -> {
                        contentState.`onContentReady$booklibraryui`()
                        contentUpdated.onNext(Unit)
                    }
                    AppContentDownload.CompositionAvailability.UNAVAILABLE -> contentState.`onContentFetchFailed$booklibraryui`()
                }
            })
            .disposeIn(disposeBag)
    }

    /** The host's action bar, UI configuration and UI helpers for the views shown from now on. */
    fun configureViews(actionBarProvider: ActionBarProvider?, uiConfiguration: BookLibraryUiConfiguration?, uiHelpers: UiHelpers?) {
        if (this.actionBarProvider.isSet()) {
            this.actionBarProvider = ProviderSingleOptionalWrapper()
        }
        this.actionBarProvider.set(actionBarProvider)
        this.uiConfiguration = uiConfiguration
        this.uiHelpers = uiHelpers
        actionBarUpdatedPublisher.tryEmit(Unit)
    }

    fun setExternalEvents(externalEvents: ExternalEvents?) {
        this.externalEvents = externalEvents
    }

    /** The host opened a view over the library. */
    fun didOpenOverlayView() {
        didOpenOverlayViewPublisher.tryEmit(Unit)
    }

    /** Shows the library with tabs in binding (from installBookLibraryView), currentTab selected. */
    fun showLibraryInView(
        activity: Activity,
        binding: BooklibraryuiMainLayoutBinding,
        fragmentManager: FragmentManager,
        tabs: List<ITab>,
        currentTab: ITab,
    ) {
        viewController?.onDestroyView()
        val viewController = BookLibraryViewController(
            this,
            activity,
            binding,
            fragmentManager,
            TabBarType.TOP,
            tabs,
            currentTab,
            uiConfiguration,
            contentState,
            actionBarProvider.get(),
            featuredHeaderViewUpdater,
        )
        this.viewController = viewController
        // Without the host's bar, the library's own bar serves the fragments.
        if (!actionBarProvider.isSet()) {
            actionBarProvider.set(viewController.actionBarProvider)
        }
    }

    fun setLibraryVisible(isVisible: Boolean) {
        LibraryVisibilityTracker.setLibraryVisible(isVisible)
    }

    /** The host's view of the library is gone. */
    fun onDestroyView(activity: Activity) {
        Log.debug(BookLibraryControllerViewDestroyedMessage())
        viewController?.onDestroyView()
        viewController = null
        actionBarProvider.get()?.onDestroyLibraryView()
    }

    /**
     * The host activity is gone: its views go, and so do the helpers that reach it, unless a newer
     * activity has configured the views already.
     */
    fun onDestroyHostActivity(activity: Activity) {
        val current = uiHelpers?.activity?.invoke()
        if (current != null && current !== activity) return
        onDestroyView(activity)
        uiHelpers = null
        externalEvents = null
        actionBarProvider = ProviderSingleOptionalWrapper()
    }

    /** True when the library's own view took the back press (a tab popped a fragment). */
    fun handleBackPressed(): Boolean = viewController?.handleBackPressed() ?: false

    /** Opens view over the host once the app content is ready. */
    fun openBooksView(view: BooksView) {
        launchWithOuterScope(Scopes.INSTANCE.main) { openBooksViewWhenContentReady(view) }
    }

    /**
     * Plays the podcast episode (an RSS id, or series and episode guids) in the audiobook player; the
     * failure holds a PodcastPlaybackException with the step that failed.
     */
    suspend fun playPodcastEpisode(identifier: PodcastIdentifier): Result<Unit> {
        if (awaitContentReady() == null) return Result.failure(PodcastPlaybackErrorCode.LibraryNotReady.exception())
        val podcastProvider = Provider.podcastProvider.get()
            ?: return Result.failure(PodcastPlaybackErrorCode.PodcastProviderUnavailable.exception())
        val bookLoadingController = Provider.bookLoadingController.get()
            ?: return Result.failure(PodcastPlaybackErrorCode.BookLoadingControllerUnavailable.exception())
        val activity = uiHelpers?.activity?.invoke()
            ?: return Result.failure(PodcastPlaybackErrorCode.ActivityUnavailable.exception())
        return withTimeoutOrNull(PODCAST_PLAYBACK_TIMEOUT_MS) {
            PodcastEpisodeOpener(podcastProvider, bookLibrary, bookLoadingController, activity).playEpisode(identifier)
        } ?: Result.failure(PodcastPlaybackErrorCode.PlaybackTimedOut.exception())
    }

    internal fun hasTab(tab: Tab): Boolean = viewController?.hasTab(tab) ?: false

    internal val currentTab: ITab?
        get() = viewController?.currentTab

    /** Pushes fragment on the current tab of the library's view, or hands it to the host. */
    fun openFragmentInCurrentTab(fragment: Fragment) {
        val tabBarController = viewController?.tabBarController
        if (tabBarController != null) {
            tabBarController.openFragment(fragment)
        } else {
            uiHelpers?.externalFragmentOpener?.invoke(fragment)
        }
    }

    /** Waits until the app content is ready; null when it did not get ready in time. */
    suspend fun awaitContentReady(): ContentState.State? =
        withTimeoutOrNull(CONTENT_READY_TIMEOUT_MS) {
            contentState.contentStateFlow.first(BookLibraryControllerContentReadyPredicate())
        }

    /** The fragment that shows view on its own (a books tab of the host). */
    fun booksView(view: BooksView): Fragment =
        when (view) {
            is BooksView.Detail.Book -> BookDetailsFragment.createBookDetailsFragment(view.id)
            is BooksView.Detail.PodcastEpisode -> BookDetailsFragment.createPodcastDetailsFragment(view.id)
            is BooksView.PodcastSeries -> PodcastFragment.createPodcastFragment(null, view.id)
            is BooksView.Browse -> CategoryBrowseFragment.create(view.categoryGroup)
            is BooksView.Composition -> CompositionFragment.create(view.compositionName)
            is BooksView.UserLibrary -> LibraryFragment()
        }

    /** The user logged out: forget the user's books, reading list, read books, playlists and synced positions. */
    fun resetUserState() {
        bookLibrary.deleteAllBooks()
        Provider.positionSyncService.value?.value?.clearUserState()
        Provider.readingListController.get()?.readingListStore?.clear()
        Provider.readBooksListStore.value?.value?.clear()
        Provider.playlistStore.get()?.clear()
        viewController?.resetViewState()
    }

    companion object {
        private const val CONTENT_READY_TIMEOUT_MS = 30_000L
        private const val PODCAST_PLAYBACK_TIMEOUT_MS = 30_000L

        @JvmStatic
        fun logMessage(): String = "Book library controller created"

        @JvmStatic
        fun noticeMessage(): String = "No books config, no app content"

        @JvmStatic
        fun controllerLogMessage(): String = "Books config applied"

        @JvmStatic
        fun libraryLogMessage(): String = "Book library view destroyed"

        @JvmStatic
        internal fun compositionAvailabilityLogMessage(availability: AppContentDownload.CompositionAvailability): String =
            "App content compositions: $availability"

        /** Opens the player that the miniplayer asks for. */
        @JvmStatic
        fun onOpenAudioPlayer(open: AudioPlayerGateway.OpenAudioPlayer) {
            when (open) {
                is AudioPlayerGateway.OpenAudioPlayer.Audiobook -> {
                    val controller = Provider.bookLibraryController.get() ?: return
                    launchWithOuterScope(Scopes.INSTANCE.main) { controller.openAudioPlayerWithItemGuid(open.guid) }
                }
                AudioPlayerGateway.OpenAudioPlayer.LiveAudio ->
                    fi.selbenix.maggio.library.Provider.liveAudioPlayer.get()?.openFullscreenPlayer()
            }
        }

        @JvmStatic
        fun unwrapOptional(optional: Optional<*>): Any? = optional.value

        /** The library's filters over the user's books. */
        @JvmStatic
        fun createLibraryContent(
            context: Context,
            readingListController: ReadingListController,
            lastAccessedStore: LastAccessedStore,
            readBooksListStore: Optional<*>,
            appContentProvider: AppContentProvider,
            bookPositions: BookPositions,
        ): LibraryFilterController =
            LibraryFilterController(
                readingListController,
                lastAccessedStore,
                readBooksListStore.value as ReadBooksListStore?,
                context.resources.getBoolean(R.bool.booklibraryui_downloaded_filter_gives_all_downloads),
                appContentProvider,
                bookPositions,
            )
    }
}
