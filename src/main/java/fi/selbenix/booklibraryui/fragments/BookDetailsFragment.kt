/*
 * Shows the detail screen for one book, album, track or podcast episode, and keeps it in step with
 * downloads, playback positions and ratings. The factory functions put an item guid or podcast
 * identifier, a media kind ordinal and a view mode ordinal into the arguments. onCreate then
 * starts loadMetadata, which calls either fetchBookMetadata or fetchPodcastMetadata. Each result
 * is stored in `metadata`, the metadata-bound listeners are registered again, and updateAllViews
 * redraws the screen, ending in updateDynamicViews for the state that depends on downloads.
 * `binding` is non-null only between onCreateView and onDestroyView, so every drawing method
 * returns early without it. Loading events and position callbacks feed back into
 * updateDynamicViews and the progress overlay, and these subscriptions are collected in disposeBag
 * or coroutine jobs that end with the view or fragment.
 */
package fi.selbenix.booklibraryui.fragments

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import fi.selbenix.booklibraryui.ActionBarProvider
import fi.selbenix.booklibraryui.BookProgressOverlay
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.BooksViewModel
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.RelatedItemsHelper
import fi.selbenix.booklibraryui.openFragmentInCurrentBookLibraryTab
import fi.selbenix.booklibraryui.ViewStateHelpersKt.updateViewsWithViewState
import fi.selbenix.booklibraryui.audiobooks.PlaybackStartInfo
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.binding.DrawableProvider
import fi.selbenix.booklibraryui.bookscommon.UiUtils
import fi.selbenix.booklibraryui.controllers.BookActionsMenuController
import fi.selbenix.booklibraryui.controllers.DetailSongListController
import fi.selbenix.booklibraryui.controllers.PositionUpdate
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailTitleAuthorBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentBookDetailsBinding
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.feed.Podcast
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.feed.PodcastIdentifier
import fi.selbenix.booklibraryui.feed.PodcastSeriesMetadata
import fi.selbenix.booklibraryui.feed.ViewState
import fi.selbenix.booklibraryui.fragments.details.DetailListMode
import fi.selbenix.booklibraryui.fragments.details.DownloadProgressTracker
import fi.selbenix.booklibraryui.fragments.details.BookActionsKt.configureBookActionsButton
import fi.selbenix.booklibraryui.fragments.details.detailViewStrings
import fi.selbenix.booklibraryui.fragments.details.BookAvailabilityKt.isBookTypeAvailable
import fi.selbenix.booklibraryui.fragments.details.openDetailFragment
import fi.selbenix.booklibraryui.fragments.details.populateDetails
import fi.selbenix.booklibraryui.fragments.details.setPodcastDetails
import fi.selbenix.booklibraryui.fragments.details.updateRateButton
import fi.selbenix.booklibraryui.fragments.details.updateReviewCount
import fi.selbenix.booklibraryui.imageloading.CoverInfo
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.audioGuid
import fi.selbenix.booklibraryui.library.audioLibraryEntry
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.library.isAnyCompleted
import fi.selbenix.booklibraryui.library.libraryEntries
import fi.selbenix.booklibraryui.library.rating
import fi.selbenix.booklibraryui.library.textGuid
import fi.selbenix.booklibraryui.library.textLibraryEntry
import fi.selbenix.booklibraryui.library.upcomingPublicationDate
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.CombinedBookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.ResultSource
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata
import fi.selbenix.booklibraryui.model.TrackAction
import fi.selbenix.booklibraryui.model.TrackMenuItem
import fi.selbenix.booklibraryui.ratings.RateViewPresenter
import fi.selbenix.booklibraryui.readinglist.ReadingListViewController
import fi.selbenix.common.Guid
import fi.selbenix.common.IntSize
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.Singles
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.optionalSubscribeBy
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.getCompatFragmentManager
import fi.selbenix.common.utils.Tuple4
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.subjects.SingleSubject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.net.URL

/**
 * Overrides onBookLibraryUpdated from its base and sets both actionBarId and actionBarTitle to
 * null.
 */
class BookDetailsFragment : ActionBarUpdatingFragment() {

    companion object {
        /**
         * Stores the guid under "itemguid". A null mediaKind leaves "mediakind" unset, and the
         * mediaKind getter then reads it as ordinal 0 because Bundle.getInt defaults to 0. Enum
         * values are saved as ordinals, so reordering MediaKind or ViewMode changes what existing
         * argument bundles mean when a fragment is restored.
         */
        fun createBookDetailsFragment(guid: Guid, mediaKind: MediaKind? = null): BookDetailsFragment {
            val fragment = BookDetailsFragment()
            val args = Bundle()
            args.putParcelable("itemguid", guid)
            mediaKind?.let { args.putInt("mediakind", it.ordinal) }
            args.putInt("detailmode", ViewMode.BOOK_OR_ALBUM.ordinal)
            fragment.arguments = args
            return fragment
        }

        /**
         * The PODCAST kind makes loadMetadata take the podcast path, which reads only "podcastid"
         * and ignores "itemguid". Because "itemguid" is absent, closeViewIfNeeded never matches
         * for these fragments.
         */
        fun createPodcastDetailsFragment(identifier: PodcastIdentifier): BookDetailsFragment {
            return BookDetailsFragment().apply {
                val args = Bundle()
                args.putParcelable("podcastid", identifier)
                args.putInt("mediakind", MediaKind.PODCAST.ordinal)
                args.putInt("detailmode", ViewMode.BOOK_OR_ALBUM.ordinal)
                arguments = args
            }
        }

        /**
         * TRACK mode makes the listen and shuffle buttons start from this track, shows
         * add-to-playlist in place of the reading list, hides the download button and the song
         * list, and lists details in a single column.
         */
        fun createTrackDetailsFragment(itemGuid: Guid, trackGuid: Guid, mediaKind: MediaKind): BookDetailsFragment {
            val fragment = BookDetailsFragment()
            val args = Bundle()
            args.putParcelable("itemguid", itemGuid)
            args.putParcelable("secondaryguid", trackGuid)
            args.putInt("mediakind", mediaKind.ordinal)
            args.putInt("detailmode", ViewMode.TRACK.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Saved in the arguments by ordinal under "detailmode" and read back by the viewMode getter.
     */
    enum class ViewMode {
        BOOK_OR_ALBUM,
        TRACK,
    }


    // View information / outlets

    private var binding: BooklibraryuiFragmentBookDetailsBinding? = null
    /**
     * Inflated into the cover header in onCreateView and invalidated at the start of every
     * updateAllViews.
     */
    private var titleBinding: BooklibraryuiDetailTitleAuthorBinding? = null
    /**
     * Assigned from configureBookActionsButton in onViewCreated. Its click opens the same menu as
     * the action bar's BookActions button.
     */
    private var bookActionsButton: View? = null
    /**
     * Created only when the resource flag allows it. While it is null, position callbacks still
     * run but update nothing on screen.
     */
    private var progressOverlay: BookProgressOverlay? = null
    /**
     * Created lazily by configureReadingList and bound to the current view's button and label. It
     * is reset in onDestroyView so that a recreated view gets a controller for its own widgets.
     */
    private var readingListController: ReadingListViewController? = null

    /**
     * Scoped to the activity, so the insets it publishes are shared with other screens;
     * onCreateView applies them as content padding.
     */
    private val insetsViewModel by activityViewModels<BooksViewModel>()
    /**
     * Stays null until the ratings provider, event logger and token provider have all resolved
     * after a metadata load. Until then a tap on the rate button does nothing.
     */
    private var rateViewPresenter: RateViewPresenter? = null

    // View state

    private var loadedBackgroundCoverUrl: URL? = null
    /**
     * Remembered so onViewCreated can apply the last state to a freshly inflated view.
     * setViewState changes this field only while a binding exists.
     */
    private var viewState: ViewState = ViewState.LOADING

    // Providers

    private val metadataProvider = Provider.bookMetadataProvider
    /**
     * Each provider is read either as a Single through `.single` or directly through `.get()`, and
     * the code treats the `.get()` result as possibly null.
     */
    private val bookPositions = Provider.bookPositions
    private val bookEventLogger = Provider.bookEventLogger
    private val ratingsProvider = Provider.ratingsProvider
    private val positionSyncService = Provider.positionSyncService
    internal val readBooksListStore = Provider.readBooksListStore

    // Stores

    private val relatedItemsHelper = RelatedItemsHelper()
    /**
     * Holds subscriptions for both metadata loading and the view. onDestroyView only clears it,
     * and onDestroy disposes it.
     */
    private val disposeBag = CompositeDisposable()
    /**
     * Kept outside disposeBag so that the clear in onDestroyView does not end it. It is disposed
     * only in onDestroy, so the fragment can still close itself while its view is gone.
     */
    private var unavailableGuidsDisposable: Disposable? = null
    /**
     * Collects the loading events for the current metadata. unregisterListenersRequiringMetadata
     * cancels it, and registerListenersRequiringMetadata replaces it, whenever metadata or the
     * library changes.
     */
    private var loadingEventsJob: Job? = null

    // Other

    internal var bookActionsMenuController: BookActionsMenuController? = null

    // Lifecycle

    private var viewClosed = false

    // State

    private val songListController = DetailSongListController()
    /**
     * Updates the progress views in the cover header from the library entries each time
     * updateDynamicViews runs.
     */
    private val downloadProgressTracker = DownloadProgressTracker()

    // Content

    internal var metadata: Metadata? = null
    /**
     * Set only on the podcast path, together with the episode in `metadata`. When it is non-null,
     * openAudiobook plays through OpenAudiobookAction with series metadata instead of going
     * through bookLoadingController.
     */
    internal var podcastSeries: Podcast? = null

    // Dependencies

    internal val bookLibrary = Provider.bookLibrary
    private val coverInfoProvider = Provider.coverInfoProvider
    private val appContentProvider = Provider.appContentProvider
    private val podcastProvider = Provider.podcastProvider
    private val bookLibraryController = Provider.bookLibraryController
    private val tokenProvider = Provider.tokenProvider
    internal val albumPlaybackSettingsStore = Provider.albumPlaybackSettingsStore

    // Configured via resources and initial arguments

    private val coverImageLoading get() = Provider.coverImageLoading.get()

    /**
     * Precedence is the library controller's UI configuration, then the resource flag, then true.
     * For example, with no controller configuration and no context attached, the blurred
     * background stays enabled.
     */
    private val blurredBackgroundCoverEnabled: Boolean
        get() = bookLibraryController.get()?.uiConfiguration?.showBlurredDetailBackground
            ?: context?.resources?.getBoolean(R.bool.booklibraryui_blurred_background_cover_enabled)
            ?: true
    /**
     * Read afresh on every access and may be null, so every call through it uses a safe call.
     */
    internal val bookLoadingController get() = Provider.bookLoadingController.get()
    /**
     * Width in pixels from the dimension resource, or 0 when no context is attached. coverInfo
     * passes it to resizedDimensions as the target width.
     */
    private val coverImageWidth: Int
        get() = context?.resources?.getDimensionPixelSize(R.dimen.booklibraryui_book_detail_cover_width) ?: 0

    /**
     * When true, updateAllViews hides the whole secondary button row, which leaves download
     * management to the book actions menu.
     */
    private val downloadManagementOnlyViaBookActions: Boolean
        get() = context?.resources?.getBoolean(R.bool.booklibraryui_download_management_only_via_book_actions) ?: false

    /**
     * Both configurations are looked up again on each read, so a later change on the library
     * controller is picked up at the next redraw.
     */
    private val externalDetailViewConfig get() = bookLibraryController.get()?.uiConfiguration?.detailView
    private val uiConfig get() = bookLibraryController.get()?.uiConfiguration

    /**
     * Read by updateTopBar to decide whether the scroll view starts under the action bar or below
     * it.
     */
    private val hasTransparentActionBar: Boolean
        get() = context?.resources?.getBoolean(R.bool.booklibraryui_book_detail_view_transparent_action_bar) ?: false

    /**
     * From API 33 the typed getParcelable is used. Older releases fall back to the untyped call
     * plus a safe cast, so a value of the wrong type reads as null.
     */
    private val itemGuid: Guid?
        get() = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("itemguid", Guid::class.java)
            } else {
                // noinspection deprecation
                it.getParcelable<Parcelable>("itemguid") as? Guid
            }
        }
    /**
     * Read the same way as itemGuid. It is present only in fragments made by
     * createPodcastDetailsFragment.
     */
    private val podcastId: PodcastIdentifier?
        get() = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("podcastid", PodcastIdentifier::class.java)
            } else {
                // noinspection deprecation
                it.getParcelable<Parcelable>("podcastid") as? PodcastIdentifier
            }
        }

    /**
     * Set only by createTrackDetailsFragment. Where it is null, the TRACK mode buttons log a
     * warning and add-to-playlist does nothing.
     */
    private val trackGuid: Guid?
        get() = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("secondaryguid", Guid::class.java)
            } else {
                // noinspection deprecation
                it.getParcelable<Parcelable>("secondaryguid") as? Guid
            }
        }

    /**
     * Bundle.getInt returns 0 for a missing key, so whenever arguments exist this resolves to a
     * MediaKind entry. The metadata and BOOK fallbacks apply only when there are no arguments at
     * all. An ordinal outside the entries range throws.
     */
    private val mediaKind: MediaKind get() = arguments
        ?.getInt("mediakind")
        ?.let { MediaKind.entries[it] }
        ?: metadata?.kind
        ?: MediaKind.BOOK

    /**
     * Every factory sets this key, so BOOK_OR_ALBUM is the fallback only for a fragment that has
     * no arguments.
     */
    private val viewMode: ViewMode get() = arguments
        ?.getInt("detailmode")
        ?.let { ViewMode.entries[it] }
        ?: ViewMode.BOOK_OR_ALBUM

    /**
     * All three resource flags read as false when no context is attached.
     */
    private val progressOverlayEnabled: Boolean
        get() = context?.resources?.getBoolean(R.bool.booklibraryui_progress_overlay_enabled) ?: false

    private val showSecondaryGradient: Boolean
        get() = context?.resources?.getBoolean(R.bool.booklibraryui_show_secondary_gradient) ?: false

    private val showReviewCount: Boolean
        get() = context?.resources?.getBoolean(R.bool.booklibraryui_show_review_count_container) ?: false

    // Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        // Loading starts here, before any view exists. The LOADING state that loadMetadata sets is
        // dropped because binding is still null, and onViewCreated later applies the field's
        // LOADING default.
        super.onCreate(savedInstanceState)
        loadMetadataWithAnalyticsCallback()
        // When the app content reports this item's guid as unavailable, the fragment pops itself
        // off the back stack.
        unavailableGuidsDisposable = appContentProvider.single.toObservable().flatMap { it.unavailableGuids }.subscribeBy {
            closeViewIfNeeded(it)
        }
        bookLoadingController?.clearPromptState()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding is stored in the field and also shadowed locally, so the rest of this method
        // works with a non-null value.
        val binding = BooklibraryuiFragmentBookDetailsBinding.inflate(inflater, container, false).also {
            binding = it
        }
        titleBinding = inflateTitleAuthorView(inflater, binding.booklibraryuiDetailCoverHeaderContainer)
        // Decided once per view from resources, because later redraws do not touch this gradient.
        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiSecondaryGradient.visibility = if (showSecondaryGradient) View.VISIBLE else View.GONE

        // Created per view, so a recreated view gets a fresh overlay that position callbacks can
        // update.
        if (progressOverlayEnabled) {
            progressOverlay = BookProgressOverlay()
        }

        // Collected in the view lifecycle scope, so padding updates stop with the view. Each
        // emission applies the insets through a ContentPaddingUpdater built on this view's
        // binding.
        insetsViewModel.insets.onEach { ContentPaddingUpdater(binding)(it) }.launchIn(viewLifecycleOwner.lifecycleScope)
        return binding.root
    }

    override fun onDestroy() {
        // Set first, so that teardown is known to have begun.
        viewClosed = true
        // Undoes the listener registration that onBookLibraryUpdated made for the song list.
        bookLibrary.get()?.removeAudiobookPlayerEventListener(songListController)
        // Cancels the loading events job and removes the position listener for the current
        // metadata's guids.
        unregisterListenersRequiringMetadata()
        unavailableGuidsDisposable?.dispose()
        // Disposed only after the listeners are gone, so nothing from this fragment keeps running
        // once it is destroyed.
        disposeBag.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        binding = null
        // The old controller holds widgets from the destroyed view, so configureReadingList must
        // build a new one.
        readingListController = null
        relatedItemsHelper.onDestroyView()
        // Without this reset, updateBackgroundCover would see the same URL as already loaded and
        // skip drawing into the new view's image.
        loadedBackgroundCoverUrl = null
        disposeBag.clear()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Asks for fresh positions for every guid of the loaded metadata. If metadata has not
        // arrived yet, nothing is requested here; registration happens once it loads.
        bookPositions.single.subscribeBy { bookPositionsComponent ->
            metadata?.let { metadata ->
                metadata.guids().forEach { bookPositionsComponent.requestUpdate(it) }
            }
        }

        // Uploads local positions whenever the screen comes to the front, if a sync service is
        // available.
        positionSyncService.single.optionalSubscribeBy { positionSyncService ->
            positionSyncService.uploadPositions()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Draws the top bar before any content, so the scroll view constraints are correct even
        // while loading.
        binding?.let { updateTopBar(it) }
        // Applies the remembered state, LOADING by default, to the new loading and error overlays.
        setViewState(viewState)
        // If the library is already available, this runs the same path as a library update:
        // listeners are registered and every view is drawn with the current metadata.
        bookLibrary.get()?.let { onBookLibraryUpdated(it) }

        binding?.let {
            // Retry reruns the full load, so a successful retry also configures the rate presenter
            // and logs the open event again.
            it.booklibraryuiBookDetailLoadingError.booklibraryuiLoadingErrorOverlayRetryButton.setOnClickListener { loadMetadataWithAnalyticsCallback() }
        }
        bookActionsButton = configureBookActionsButton(view, viewMode) { openBookActionsMenu() }

        // Switches to the button click stream of the action bar provider's current value. With no
        // value it subscribes to an empty stream and receives no clicks.
        actionBarProvider.toObservable().flatMap {
            it.value?.onButtonClicked ?: Observable.empty()
        }.subscribeBy {
            when (it) {
                ActionBarProvider.ButtonClick.BookActions -> openBookActionsMenu()
                // Share applies only to a podcast episode that has a share URL. Without a URL the
                // subscriber returns without sharing.
                ActionBarProvider.ButtonClick.Share -> (metadata as? PodcastEpisode)?.let { episode ->
                    bookLibraryController.get()?.externalEvents?.onShare(episode.shareUrl ?: return@subscribeBy, episode.title)
                }
                else -> Unit
            }
        }.disposeIn(disposeBag)

        // Closes any open book actions menu when another overlay view opens. Without a library
        // controller, nothing is collected.
        bookLibraryController.get()?.didOpenOverlayView?.onEach {
            bookActionsMenuController?.close()
        }?.launchIn(viewLifecycleOwner.lifecycleScope)

        // Play starts from the tapped track. Add to playlist needs the item guid, open details
        // pushes a track detail screen, and mark as completed and remove from playlist are ignored
        // here.
        songListController.didClick.subscribeBy {
            when (it) {
                is TrackAction.Play -> openAudiobookFromTrack(it.guid)
                is TrackAction.MenuItemSelection -> when (it.menuItem) {
                    is TrackMenuItem.AddToPlaylist -> {
                        itemGuid?.let { itemGuid ->
                            openFragmentInCurrentBookLibraryTab(AddToPlaylistFragment.create(itemGuid, (it.menuItem as TrackMenuItem.AddToPlaylist).guid))
                        }
                    }
                    is TrackMenuItem.OpenDetailView -> showDetailsForTrack((it.menuItem as TrackMenuItem.OpenDetailView).guid)
                    is TrackMenuItem.MarkAsCompleted, is TrackMenuItem.RemoveFromPlaylist -> Unit
                }
            }
        }.disposeIn(disposeBag)

        // A tapped related item opens its own detail screen. A colour change redraws everything
        // with the current metadata.
        disposeBag.addAll(
            relatedItemsHelper.bookSelected.subscribe {
                openDetailFragment(this, it)
            },
            ColorProvider.colorsUpdated.subscribeBy { updateAllViews(metadata) },
        )
    }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        // Unregistering first keeps a repeated library update from registering the same position
        // listener or loading events job twice.
        unregisterListenersRequiringMetadata()
        registerListenersRequiringMetadata()
        // Removing before adding keeps the song list registered once with this library, however
        // often the update arrives.
        bookLibrary.removeAudiobookPlayerEventListener(songListController)
        bookLibrary.addAudiobookPlayerEventListener(songListController)

        updateAllViews(metadata)
    }

    override val actionBarId: Int? = null
    override val actionBarTitle: String? = null

    // Download helpers

    internal fun loadAudiobookIfAvailable(metadata: Metadata) {
        // Does nothing for metadata without audio. Otherwise the load starts and the download
        // state is redrawn at once.
        if (metadata.hasAudio) {
            bookLoadingController?.loadAudiobook(metadata)
            updateDynamicViews()
        }
    }

    internal fun loadTextIfAvailable(metadata: Metadata) {
        // Starts the download for the metadata's own text type. Any other type, including none,
        // only logs a warning, but the views are still refreshed.
        when (metadata.textType) {
            BookType.Text.Epub -> bookLoadingController?.loadEpub(metadata)
            BookType.Text.Edition -> bookLoadingController?.loadEdition(metadata)
            BookType.Text.Epub3 -> bookLoadingController?.loadEpub3(metadata)
            else -> Log.warn { "No valid text variant found" }
        }
        updateDynamicViews()
    }

    // Helpers

    private fun loadMetadata(): Single<Metadata> {
        // The subject succeeds with the first metadata that arrives. Later results, such as
        // network data that follows disk data, only update the field and the views.
        val subject = SingleSubject.create<Metadata>()
        setViewState(ViewState.LOADING)

        // Podcasts are identified by podcastId, and every other kind by itemGuid.
        if (mediaKind != MediaKind.PODCAST) {
            // A missing identifier returns a failed Single without starting any fetch, which
            // leaves the LOADING state set above.
            val guid = itemGuid ?: return Single.error(Exception("no guid available"))

            fetchBookMetadata(guid, subject)
        } else {
            val identifier = podcastId ?: return Single.error(Exception("no podcast id available"))

            fetchPodcastMetadata(identifier, subject)
        }
        return subject
    }

    private fun loadMetadataWithAnalyticsCallback() {
        // Runs only for the first metadata of a load, so the open event is logged once per load or
        // retry and not again when network data replaces disk data.
        loadMetadata().subscribeBy { metadata ->
            configureRateViewPresenter(metadata)
            bookEventLogger.single.optionalSubscribeBy { bookEventLogger ->
                bookEventLogger.logEvent("Did open book details view", metadata)
            }.disposeIn(disposeBag)
        }
    }

    /**
     * Streams local and then remote metadata for the guid. The subscription ends itself when the
     * stream completes or once the network result has been handled. For example, a disk result
     * draws the screen and succeeds the subject, then the network result redraws with
     * libraryUpdated set and ends the subscription.
     */
    private fun fetchBookMetadata(guid: Guid, subject: SingleSubject<Metadata>) {
        // Declared before assignment so the lambdas below can refer to the subscription that
        // contains them.
        var disposable: Disposable? = null
        disposable = metadataProvider.single
            .toObservable()
            .flatMap { provider -> provider.localAndRemoteMetadata(guid) }
            .doOnComplete { disposable?.dispose() }
            .subscribeBy(
                onError = {
                    if (metadata == null) {
                        // Errors are logged and shown only when nothing has loaded yet. After that
                        // they are dropped, and the content already on screen stays.
                        Log.error(it)
                        setViewState(ViewState.ERROR)
                    }
                },
                onNext = { result ->
                    result.metadata?.let { metadata ->
                        this.metadata = metadata
                        // Listeners are tied to the guids of the metadata, so they are registered
                        // again each time a result replaces it.
                        unregisterListenersRequiringMetadata()
                        registerListenersRequiringMetadata()

                        // A subject can succeed only once, so later results skip it.
                        if (!subject.hasValue()) {
                            subject.onSuccess(metadata)
                        }
                    }
                    when (result.source) {
                        ResultSource.DISK -> {
                            Log.debug { "Got local metadata: ${result.metadata?.guid}" }
                            // Draws from disk data without the network flag. If this result had no
                            // metadata, it redraws whatever an earlier result stored.
                            metadata?.let { updateAllViews(it) }
                        }
                        ResultSource.NETWORK -> {
                            if (result.metadata == null || result.metadata == metadata) {
                                Log.debug { "Could not get remote metadata or metadata not updated." }
                                // A missing network result turns into ERROR only when no earlier
                                // result supplied metadata.
                                if (metadata == null) {
                                    setViewState(ViewState.ERROR)
                                }
                            } else {
                                Log.debug { "Got remote metadata: ${result.metadata!!.guid}" }
                            }
                            // Passes libraryUpdated as true, which populateRelatedContent receives
                            // as isNetwork.
                            metadata?.let { updateAllViews(it, true) }
                            // The network result is the last one this load handles. Disposing here
                            // ends the stream even if the provider would emit more.
                            disposable?.dispose()
                        }
                    }
                }
            )
        // Added to disposeBag so clearing or disposing it also stops an unfinished fetch.
        disposeBag.add(disposable)
    }

    private fun fetchPodcastMetadata(identifier: PodcastIdentifier, subject: SingleSubject<Metadata>) {
        // Throws inside the mapping when the provider has no value. Results are observed on the UI
        // scheduler because they update views.
        podcastProvider.single.toObservable().flatMap { provider ->
            provider.value?.podcast(identifier) ?: throw Error("Podcast provider not set")
        }.observeOn(UiScheduler.scheduler).subscribeBy(onError = {
            if (metadata == null) {
                Log.error(it)
                setViewState(ViewState.ERROR)
            }
        }, onNext = { podcast ->
            val episode = when (identifier) {
                is PodcastIdentifier.SeriesAndEpisodeGuids ->
                    podcast.episodes?.firstOrNull { it.guid == identifier.episodeGuid }
                is PodcastIdentifier.EpisodeRssId ->
                    podcast.episodes?.firstOrNull { it.rssGuid == identifier.episodeRssId }
                is PodcastIdentifier.SeriesGuid, is PodcastIdentifier.FeedUrl -> null
            }
            episode?.let {
                // The matched episode becomes the screen's metadata, and the whole podcast is kept
                // for playback. An identifier that names no episode, including SeriesGuid and
                // FeedUrl, ends in ERROR.
                metadata = it
                podcastSeries = podcast
                unregisterListenersRequiringMetadata()
                registerListenersRequiringMetadata()
                if (!subject.hasValue()) {
                    subject.onSuccess(it)
                }
                updateAllViews(it)
            } ?: setViewState(ViewState.ERROR)
        }).disposeIn(disposeBag)
    }

    /**
     * In TRACK mode the reading list button becomes an add-to-playlist button. It is never shown
     * as selected and acts only when both item and track guids exist.
     */
    private fun configureAddToPlaylist(binding: BooklibraryuiFragmentBookDetailsBinding) {
        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryReadingListButton.isSelected = false
        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryReadingListButtonLabel.text = getString(R.string.booklibraryui_secondary_add_to_playlist)
        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryReadingListButton.setOnClickListener {
            val itemGuid = itemGuid
            val trackGuid = trackGuid
            if (itemGuid != null && trackGuid != null) {
                openFragmentInCurrentBookLibraryTab(AddToPlaylistFragment.create(itemGuid, trackGuid))
            }
        }
    }

    private fun configureReadingList(binding: BooklibraryuiFragmentBookDetailsBinding) {
        // The controller is created once per view, on the first update that has metadata, a library
        // and a token provider. If any is missing, a later updateAllViews tries again.
        if (readingListController == null) {
            metadata?.let { metadata ->
                val bookLibrary = bookLibrary.get() ?: return@let
                val tokenProvider = tokenProvider.get() ?: return@let
                readingListController = ReadingListViewController(
                    binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryReadingListButton,
                    binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryReadingListButtonLabel,
                    bookLibrary, metadata, tokenProvider
                )
            }
        }
    }

    /**
     * Waits for all three providers. A presenter is created only when the ratings provider has a
     * value, and each load replaces the previous one.
     */
    private fun configureRateViewPresenter(metadata: Metadata) {
        Singles.zipToTuple(ratingsProvider.single, bookEventLogger.single, tokenProvider.single).subscribeBy { (ratingsProvider, eventLogger, tokenProvider) ->
            ratingsProvider.value?.let {
                rateViewPresenter = RateViewPresenter(it, metadata, eventLogger.value, tokenProvider)
            }
        }
    }

    private fun closeViewIfNeeded(unavailableBooks: Collection<Guid>) {
        // With no item guid this never matches, so podcast screens are never closed by this check.
        if (itemGuid in unavailableBooks) {
            Log.debug { "Book is no longer available, closing view if possible" }
            // A throwable from popping the back stack is logged and otherwise ignored, and the
            // view stays open.
            try {
                this.getCompatFragmentManager()?.popBackStack()
            } catch (throwable: Throwable) {
                Log.warn(throwable)
            }
        }
    }

    private fun coverInfo(metadata: Metadata): Pair<CoverInfo, IntSize> {
        val trackGuid = trackGuid
        // A track cover is used only in TRACK mode for a playlist with a known track guid.
        // Everything else uses the item cover, and a missing provider or cover gives
        // CoverInfo.empty.
        val coverInfo = when {
            viewMode == ViewMode.TRACK && metadata.kind == MediaKind.PLAYLIST && trackGuid != null -> coverInfoProvider.get()?.coverInfoForTrack(trackGuid)
            else -> coverInfoProvider.get()?.coverInfoForMetadata(metadata)
        } ?: CoverInfo.empty
        // The cover is scaled to the configured width, and the same dimensions size both the cover
        // view and the blurred background.
        val dimensions = coverInfo.resizedDimensions(coverImageWidth)
        return coverInfo to dimensions
    }

    private fun openAudiobook(metadata: Metadata, shuffle: Boolean = false) {
        // Podcast playback runs as a coroutine in the view lifecycle scope. Other media go to
        // bookLoadingController with no start position, so the start point is left to it.
        podcastSeries?.let { podcast ->
            val podcastMetadata = PodcastSeriesMetadata(podcast)
            viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
                OpenAudiobookAction(this@BookDetailsFragment, podcastMetadata, metadata).run()
            }
        } ?: run {
            bookLoadingController?.openAudiobook(metadata, activity, PlaybackStartInfo(null, shuffle))
        }
        // Refreshes buttons and progress immediately after the open request.
        updateDynamicViews()
    }

    private fun openAudiobookFromTrack(guid: Guid, shuffle: Boolean = false) {
        (metadata as? BookMetadata)?.let { metadata ->
            val trackToOpen = metadata.audioItems?.indexOfFirst { it.guid == guid } ?: -1
            if (trackToOpen >= 0) {
                bookLoadingController?.openAudiobook(
                    metadata, activity,
                    PlaybackStartInfo(
                        Position(trackToOpen, 0L, 0.0),
                        shuffle
                    )
                )
            }
        }
    }

    private fun openBookActionsMenu() {
        // Needs both an attached activity and loaded metadata; without either, the tap does
        // nothing.
        val activity = activity ?: return
        val metadata = metadata ?: return

        // A new controller replaces the field on every open. updateDynamicViews and the overlay
        // listener update or close whichever controller is current.
        bookActionsMenuController = BookActionsMenuController(BookDetailsBookActionsListener(this)).also {
            Single.zip(
                readBooksListStore.single,
                bookLibrary.single
            ) { readBooksStore, bookLibrary ->
                val isMarkedAsRead = if (!metadata.isMusic) readBooksStore.value.isAnyCompleted(metadata.guids()) else null
                it.show(
                    activity,
                    bookLibrary.libraryEntries(metadata),
                    metadata,
                    isMarkedAsRead
                )
            }.subscribeBy()
        }
    }

    private fun openText(metadata: Metadata) {
        val preferredBookVariant = metadata.textLibraryEntry(bookLibrary.get().libraryEntries(metadata))
        // A downloaded EPUB wins over the metadata's own text type. For example, metadata whose
        // textType is Edition opens as EPUB when the EPUB variant is already DOWNLOADED.
        val textType = if (metadata.hasEpub && preferredBookVariant?.state(BookType.Text.Epub) == BookLibraryEntry.State.DOWNLOADED) {
            BookType.Text.Epub
        } else {
            metadata.textType
        }
        when (textType) {
            BookType.Text.Epub -> bookLoadingController?.openEpub(metadata, activity)
            BookType.Text.Edition -> bookLoadingController?.openEdition(metadata, activity)
            BookType.Text.Epub3 -> bookLoadingController?.openEpub3(metadata, activity)
            else -> Log.warn { "No valid text variant found" }
        }
        updateDynamicViews()
    }

    private fun populateSongs(binding: BooklibraryuiFragmentBookDetailsBinding, metadata: BookMetadata) {
        // Track screens show no song list. The cover dimensions come from the stored metadata, and
        // the song data from the argument.
        if (viewMode != ViewMode.TRACK) {
            this.metadata?.let { currentMetadata ->
                val player = bookLibrary.get()?.getOrCreateLibraryEntry(metadata)?.existingAudiobookPlayer()
                val dimensions = coverInfo(currentMetadata).second

                val resources = resources
                val layoutInflater = layoutInflater
                if (resources != null && layoutInflater != null) {
                    songListController.populateSongs(binding.bookDetailsSongsContainer, metadata, dimensions, resources, layoutInflater, player, coverInfoProvider.get())
                }
            }
        }
    }

    private fun registerListenersRequiringMetadata() {
        val metadata = metadata ?: return
        // Without a loading controller the method returns before the position listener is
        // registered, so both registrations depend on it. The job runs in the fragment's lifecycle
        // scope, not the view's.
        bookLoadingController?.let { loadingController ->
            loadingEventsJob = MetadataFilteringFlow(loadingController.loadingEvents, metadata, this)
                .onEach { updateDynamicViews() }
                .launchIn(lifecycleScope)
        } ?: return

        // The same listener is registered for every guid of the metadata, so audio and text
        // positions both drive the overlay.
        bookPositions.single.subscribeBy { bookPositionsComponent ->
            metadata.guids().forEach { bookPositionsComponent.register(it, bookPositionListener) }
        }
    }

    private fun setButtonStates(binding: BooklibraryuiFragmentBookDetailsBinding, metadata: Metadata, libraryEntries: Map<Guid, BookLibraryEntry>) {
        // Listen and shuffle are disabled only while an audio download is running and no entry can
        // be presented yet. For example, one DOWNLOADING entry with nothing playable disables
        // them, and they are enabled again once any entry becomes presentable.
        val hasDownloadStartedPerBookSelected = libraryEntries.values.any { it.state(BookType.Audio) == BookLibraryEntry.State.DOWNLOADING }
        val hasItemsToPlayPerBookSelected = libraryEntries.values.any { it.isPresentable(BookType.Audio) }

        // Listeners are set again on each call, so the current metadata is the one captured in
        // them.
        binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsListenButton.setOnClickListener {
            when (viewMode) {
                ViewMode.BOOK_OR_ALBUM -> openAudiobook(metadata)
                ViewMode.TRACK -> {
                    val trackGuid = trackGuid
                    if (trackGuid != null) {
                        openAudiobookFromTrack(trackGuid)
                    } else {
                        Log.warn { "Track id not available" }
                    }
                }
            }
        }

        // While downloading, enable only once something is playable
        if (hasDownloadStartedPerBookSelected) {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsListenButton.isEnabled = hasItemsToPlayPerBookSelected
        } else {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsListenButton.isEnabled = true
        }

        val hasDownloadStartedPerBookEpub = libraryEntries.values.any { it.state(BookType.Text.Epub) == BookLibraryEntry.State.DOWNLOADING }
        val hasItemsToPlayPerBookEpub = libraryEntries.values.any { it.isPresentable(BookType.Text.Epub) }
        // All three text buttons call openText, which picks the variant itself. Each button's
        // enabled state follows only its own text type.
        binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsReadButton.setOnClickListener { openText(metadata) }
        if (hasDownloadStartedPerBookEpub) {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsReadButton.isEnabled = hasItemsToPlayPerBookEpub
        } else {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsReadButton.isEnabled = true
        }

        val hasDownloadStartedPerBookEdition = libraryEntries.values.any { it.state(BookType.Text.Edition) == BookLibraryEntry.State.DOWNLOADING }
        val hasItemsToPlayPerBookEdition = libraryEntries.values.any { it.isPresentable(BookType.Text.Edition) }

        binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsEditionButton.setOnClickListener { openText(metadata) }
        if (hasDownloadStartedPerBookEdition) {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsEditionButton.isEnabled = hasItemsToPlayPerBookEdition
        } else {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsEditionButton.isEnabled = true
        }

        val hasDownloadStartedPerBookEpub3 = libraryEntries.values.any { it.state(BookType.Text.Epub3) == BookLibraryEntry.State.DOWNLOADING }
        val hasItemsToPlayPerBookEpub3 = libraryEntries.values.any { it.isPresentable(BookType.Text.Epub3) }

        binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsEpub3Button.setOnClickListener { openText(metadata) }
        if (hasDownloadStartedPerBookEpub3) {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsEpub3Button.isEnabled = hasItemsToPlayPerBookEpub3
        } else {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsEpub3Button.isEnabled = true
        }

        binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsShuffleButton.setOnClickListener {
            when (viewMode) {
                ViewMode.BOOK_OR_ALBUM -> openAudiobook(metadata, true)
                ViewMode.TRACK -> {
                    val trackGuid = trackGuid
                    if (trackGuid != null) {
                        openAudiobookFromTrack(trackGuid, true)
                    } else {
                        Log.warn { "Track id not available" }
                    }
                }
            }
        }

        // While downloading, enable only once something is playable
        if (hasDownloadStartedPerBookSelected) {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsShuffleButton.isEnabled = hasItemsToPlayPerBookSelected
        } else {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsShuffleButton.isEnabled = true
        }

        // Visible while any type is downloading. INVISIBLE rather than GONE keeps its space in the
        // layout.
        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryProgress.visibility = if (hasDownloadStartedPerBookSelected ||
            hasDownloadStartedPerBookEpub ||
            hasDownloadStartedPerBookEdition ||
            hasDownloadStartedPerBookEpub3
        ) View.VISIBLE else View.INVISIBLE
    }

    private fun setViewState(viewState: ViewState) {
        // Without a view this neither draws nor remembers the state.
        val binding = binding ?: return
        this.viewState = viewState
        updateViewsWithViewState(
            viewState,
            null,
            binding.booklibraryuiBookDetailLoading.root,
            binding.booklibraryuiBookDetailLoadingError.root
        )
    }

    private fun showDetailsForTrack(guid: Guid) {
        val metadata = metadata ?: return

        // Uses the metadata's guid and kind, not the fragment arguments, so the new screen matches
        // what is shown now.
        openFragmentInCurrentBookLibraryTab(
            createTrackDetailsFragment(
                itemGuid = metadata.guid,
                trackGuid = guid,
                mediaKind = metadata.kind
            )
        )
    }

    private fun unregisterListenersRequiringMetadata() {
        // The job is cancelled even when no metadata exists. Positions are then unregistered for
        // the guids of whatever metadata is current at the time of the call.
        loadingEventsJob?.cancel()
        loadingEventsJob = null
        val metadata = metadata ?: return
        bookPositions.single.subscribeBy { bookPositionsComponent ->
            metadata.guids().forEach { bookPositionsComponent.unregister(it, bookPositionListener) }
        }
    }

    private fun updateAllViews(metadata: Metadata?, libraryUpdated: Boolean = false) {
        // Needs a context, metadata and a binding. CONTENT is set before the binding check, but
        // setViewState ignores it when there is no view.
        val context = context ?: return
        metadata?.let { setViewState(ViewState.CONTENT) }
        if (metadata == null) return
        val binding = binding ?: return
        // Invalidating the data bindings makes them re-evaluate their expressions before the
        // values below are set.
        binding.invalidateAll()
        binding.booklibraryuiDetailCoverHeaderContainer.invalidateAll()
        titleBinding?.invalidateAll()

        // Both configure the same secondary button, either as the reading list or as
        // add-to-playlist depending on the mode.
        when (viewMode) {
            ViewMode.BOOK_OR_ALBUM -> configureReadingList(binding)
            ViewMode.TRACK -> configureAddToPlaylist(binding)
        }

        val (coverInfo, dimensions) = coverInfo(metadata)

        // Only positive sizes are applied. With a width of 0, for example when no context is
        // attached, the layout's own size stays.
        if (dimensions.width > 0 && dimensions.height > 0) {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsCover.layoutParams.width = dimensions.width
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsCover.layoutParams.height = dimensions.height
        }

        // The corner radius depends on the final cover width and comes from the UI configuration,
        // when one exists.
        uiConfig?.cornerRadius(dimensions.width)?.let { cornerRadius ->
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsCoverCard.radius = cornerRadius.toFloat()
        }
        binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsCover.requestLayout()

        coverImageLoading?.loadCover(
            url = coverInfo.url,
            view = binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsCover,
            targetWidth = dimensions.width,
            targetHeight = dimensions.height
        )

        // Shuffle appears only for music that has audio.
        binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsListenButton.visibility = if (isBookTypeAvailable(BookType.Audio, metadata)) View.VISIBLE else View.GONE
        binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsReadButton.visibility = if (isBookTypeAvailable(BookType.Text, metadata)) View.VISIBLE else View.GONE
        binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsShuffleButton.visibility = if (isBookTypeAvailable(BookType.Audio, metadata) && metadata.isMusic) View.VISIBLE else View.GONE

        // A future publication date is shown in the user's local date format, and the title is
        // hidden otherwise.
        val upcomingPublicationDate = metadata.upcomingPublicationDate()
        if (upcomingPublicationDate != null) {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsUpcomingTitle.text = context.getString(
                R.string.booklibraryui_detail_upcoming_title,
                DateFormat.getDateFormat(context).format(upcomingPublicationDate)
            )
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsUpcomingTitle.visibility = View.VISIBLE
        } else {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsUpcomingTitle.visibility = View.GONE
        }

        // The download button appears only for items with downloads, and only in BOOK_OR_ALBUM
        // mode.
        val publicationIsAvailable = metadata.hasAnyDownloads && viewMode == ViewMode.BOOK_OR_ALBUM
        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.visibility = if (publicationIsAvailable) View.VISIBLE else View.GONE

        val detailViewStrings = detailViewStrings(viewMode, metadata, trackGuid)
        setTitleAuthorStrings(
            binding.booklibraryuiDetailCoverHeaderContainer,
            titleText = detailViewStrings.mainTitle,
            authorText = detailViewStrings.subTitle,
            view = externalDetailViewConfig
        )

        // Description HTML is preferred. Plain text falls back to automatic link detection.
        if (!detailViewStrings.htmlDescription.isNullOrBlank()) {
            UiUtils.setHtmlText(binding.bookDetailsDescription, detailViewStrings.htmlDescription)
        } else {
            UiUtils.setTextWithAutoLinks(binding.bookDetailsDescription, detailViewStrings.description)
        }
        externalDetailViewConfig?.descriptionTextSize?.let {
            // Going through toInt drops any fraction. For example, 15.7 becomes 15.0.
            binding.bookDetailsDescription.textSize = it.toInt().toFloat()
        }

        val detailListMode = when (viewMode) {
            ViewMode.BOOK_OR_ALBUM -> DetailListMode.DOUBLE
            ViewMode.TRACK -> DetailListMode.SINGLE
        }

        // Podcast episodes use their own detail container, and every other kind uses the generic
        // list. Whichever container is not used is hidden.
        if (metadata is PodcastEpisode) {
            binding.bookDetailsDetailContainer.visibility = View.GONE
            setPodcastDetails(
                metadata,
                binding.booklibraryuiPodcastDetailContainer,
                binding.podcastEpisodeDetailLeft,
                binding.podcastEpisodeDetailRight
            )
        } else {
            binding.booklibraryuiPodcastDetailContainer.visibility = View.GONE
            populateDetails(
                detailsContainer = binding.bookDetailsDetailContainer,
                metadata = metadata,
                guid = trackGuid,
                mode = detailListMode,
                detailView = externalDetailViewConfig
            )
        }

        // Only shared book metadata has related items. The network flag is passed through, so
        // related content knows whether this redraw came from network data.
        if (metadata is SharedBookMetadata) {
            relatedItemsHelper.populateRelatedContent(
                rootView = binding.bookDetailsRelatedContainer,
                progressLayerView = binding.bookDetailsRelatedSpinner.root,
                guids = metadata.guids(),
                related = metadata.allRelated,
                isNetwork = libraryUpdated
            )
        } else {
            binding.bookDetailsRelatedContainer.visibility = View.GONE
            binding.bookDetailsRelatedSpinner.root.visibility = View.GONE
        }

        // Only book metadata carries a song list, and populateSongs still skips TRACK mode.
        if (metadata is BookMetadata) {
            populateSongs(binding, metadata)
        } else {
            binding.bookDetailsSongsContainer.visibility = View.GONE
        }

        // Requests a position update for the main guid only, unlike onResume, which asks for every
        // guid.
        bookPositions.single.subscribeBy { component ->
            component.requestUpdate(metadata.guid)
        }
        ratingsProvider.single.subscribeBy { (ratingsProvider) ->
            val showReviewCount = showReviewCount && metadata.upcomingPublicationDate() == null
            val rating = ratingsProvider?.rating(metadata)
            // A tap presents the rating view with the user's current rating, but only once the
            // presenter exists.
            updateRateButton(binding.booklibraryuiDetailCoverHeaderContainer, showReviewCount, rating) {
                rateViewPresenter?.present(activity, rating?.userRating)
            }
            if (showReviewCount) {
                updateReviewCount(binding.booklibraryuiDetailCoverHeaderContainer, rating?.summary)
            }
        }

        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryContainer.visibility = if (downloadManagementOnlyViaBookActions) View.GONE else View.VISIBLE
        readingListController?.update()

        // Drawables are set on each redraw, so colour changes from ColorProvider reach these
        // buttons.
        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryReadingListButtonBackground.background = DrawableProvider.detailSecondaryButtonBackground
        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButtonBackground.background = DrawableProvider.detailSecondaryButtonBackground
        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryRateButtonBackground.background = DrawableProvider.detailSecondaryButtonBackground

        // The last steps refresh the action bar extras, the download-dependent state and the
        // background cover.
        updateTopBar(binding)
        updateDynamicViews()
        updateBackgroundCover(binding, metadata)
    }

    private fun updateBackgroundCover(binding: BooklibraryuiFragmentBookDetailsBinding, metadata: Metadata) {
        // Returns early when the blur is disabled or when this URL is already loaded into the
        // current view.
        val blurredBackgroundCoverEnabled = blurredBackgroundCoverEnabled
        if (!blurredBackgroundCoverEnabled) {
            return
        }
        val (coverInfo, dimensions) = coverInfo(metadata)
        if (coverInfo.url == loadedBackgroundCoverUrl) {
            return
        }
        // The URL is recorded before the load is requested, so the next redraw with the same cover
        // skips this work.
        loadedBackgroundCoverUrl = coverInfo.url
        coverImageLoading?.loadBlurredCover(
            context = context,
            url = coverInfo.url,
            view = binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsBlurredCover,
            targetWidth = dimensions.width,
            targetHeight = dimensions.height,
        )
        // The gradient and blurred cover become visible only here, so with the blur disabled they
        // stay in the layout's default state.
        binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsCoverGradient.visibility = View.VISIBLE
        binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsBlurredCover.visibility = View.VISIBLE
    }

    /**
     * Called after every loading event, open request and download action. It does nothing until
     * both a view and metadata exist.
     */
    private fun updateDynamicViews() {
        val binding = binding ?: return
        val metadata = metadata ?: return
        // One lookup of the library entries feeds progress, button states and secondary buttons,
        // so all three see the same state.
        val libraryEntries = bookLibrary.get().libraryEntries(metadata)
        downloadProgressTracker.updateDownloadProgress(binding.booklibraryuiDetailCoverHeaderContainer, metadata, libraryEntries)
        setButtonStates(binding, metadata, libraryEntries)
        updateSecondaryButtons(binding, metadata, libraryEntries)

        // An open actions menu is refreshed with the same entries and the latest read state.
        bookActionsMenuController?.let {
            readBooksListStore.single.subscribeBy { readBooksStore ->
                val isMarkedAsRead = readBooksStore.value.isAnyCompleted(metadata.guids())
                it.update(libraryEntries, metadata, isMarkedAsRead)
            }
        }
    }

    private fun updateSecondaryButtons(binding: BooklibraryuiFragmentBookDetailsBinding, metadata: Metadata, libraryEntries: Map<Guid, BookLibraryEntry>) {
        // A combined book counts as downloaded when both its audio part and its text part are. A
        // part with no entry, or no text type, counts as downloaded. For example, downloaded audio
        // and no text entry gives true.
        val isDownloaded = when (metadata) {
            is CombinedBookMetadata -> {
                val audio = metadata.audioLibraryEntry(libraryEntries)?.isDownloaded(listOf(BookType.Audio)) ?: true
                val textEntry = metadata.textLibraryEntry(libraryEntries)
                val textType = metadata.textType
                val text = (if (textEntry != null && textType != null) textEntry.isDownloaded(listOf(textType)) else null) ?: true
                audio && text
            }
            else -> {
                val bookTypes = when (metadata) {
                    is SharedBookMetadata -> metadata.bookTypes
                    is PodcastEpisode -> listOf(BookType.Audio)
                    else -> emptyList()
                }
                // Kotlin's all is true on an empty collection, so an item with no library entries
                // counts as downloaded.
                libraryEntries.values.all { it.isDownloaded(bookTypes) }
            }
        }

        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.setOnClickListener {
            // The button does nothing once everything is downloaded.
            if (isDownloaded) return@setOnClickListener
            // While anything is downloading, a tap cancels every entry and redraws, so the button
            // works as a cancel button.
            if (libraryEntries.values.any { it.isAnythingDownloading() }) {
                libraryEntries.values.forEach { entry ->
                    bookLoadingController?.stopLoading(entry)
                }
                updateDynamicViews()
                return@setOnClickListener
            }
            // Otherwise text starts first and audio second. Each start only applies when that type
            // exists.
            loadTextIfAvailable(metadata)
            loadAudiobookIfAvailable(metadata)
        }

        when {
            // Three states: selected when downloaded, activated while downloading, and neither
            // when not downloaded. The label and accessibility text follow the state.
            isDownloaded -> {
                binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.isSelected = true
                binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.isActivated = false

                val selectedStr = resources.getString(R.string.booklibraryui_detail_secondary_download_selected)
                binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButtonLabel.text = selectedStr
                binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.contentDescription = selectedStr
            }
            libraryEntries.values.any { it.isAnythingDownloading() } -> {
                binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.isSelected = false
                binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.isActivated = true

                val selectedStr = resources.getString(R.string.booklibraryui_detail_secondary_cancel_download)
                binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButtonLabel.text = selectedStr
                binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.contentDescription = selectedStr
            }
            else -> {
                binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.isSelected = false
                binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.isActivated = false

                val uselectedStr = resources.getString(R.string.booklibraryui_detail_secondary_download_unselected)
                binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButtonLabel.text = uselectedStr
                binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.contentDescription = uselectedStr
            }
        }
    }

    private fun updateTopBar(binding: BooklibraryuiFragmentBookDetailsBinding) {
        // The scroll view's constraints are changed in place, so the new top constraint takes
        // effect at the next layout pass.
        val layoutParams = binding.booklibraryuiDetailScrollView.layoutParams as ConstraintLayout.LayoutParams

        // A transparent bar lets the content start at the top of the parent and scroll under the
        // bar. Otherwise the content starts below the bar, which has the default background
        // colour.
        if (hasTransparentActionBar) {
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            binding.booklibraryCustomActionBar.root.setBackgroundColor(Color.TRANSPARENT)
        } else {
            layoutParams.topToBottom = R.id.booklibrary_custom_action_bar
            binding.booklibraryCustomActionBar.root.setBackgroundColor(ColorProvider.defaultActionBarBackgroundColor)
        }

        (metadata as? PodcastEpisode)?.let { updateActionBar(ActionBarProvider.Extras(it.shareUrl)) }
    }

    /**
     * Registered for every guid of the metadata with continuous updates. All four callback
     * arguments are ignored, and each call reads completion and positions again.
     */
    private val bookPositionListener = PositionUpdate(continuousUpdates = true) { _, _, _, _ ->
        val binding = binding ?: return@PositionUpdate
        val metadata = metadata ?: return@PositionUpdate

        val isMarkedAsRead = readBooksListStore.single.map { it.value.isAnyCompleted(metadata.guids()) }
        // The result is a triple of markers, audio positions and EPUB3 positions, looked up for
        // all of the metadata's guids.
        val position = bookPositions.single.flatMap { it.positions(metadata.guids().toList()) }

        // Waits for both lookups. Markers and EPUB3 positions are keyed by the text guid, and
        // audio positions by the audio guid.
        Single.zip(isMarkedAsRead, position) { isAnyCompleted, positions ->
            Tuple4(isAnyCompleted, positions.first, positions.second, positions.third)
        }.subscribeBy { (isAnyCompleted, markers, audioPositions, epub3Positions) ->
            progressOverlay?.update(
                binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiProgressOverlay.root,
                binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiProgressOverlay.booklibraryuiProgressOverlayText,
                markers[metadata.textGuid],
                audioPositions[metadata.audioGuid],
                epub3Positions[metadata.textGuid],
                isAnyCompleted,
                this@BookDetailsFragment.metadata?.isMusic == true
            )
        }
    }
}
