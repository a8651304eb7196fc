/*
 * Shows one podcast series as a list, loading it through the podcast provider and rebuilding the
 * list whenever the feed, player, read-status, playback settings or colors change. updateFeed
 * subscribes to the provider's stream for the podcast, and each emission goes through updateView,
 * which builds a PodcastViewModel and hands it to the adapter only if it differs from the current
 * one. setViewState switches between list, loading and error views. Adapter events arrive in
 * onListenerEvent and lead to playback, navigation, completion marking or settings writes.
 * Subscriptions live in disposeBag, which is cleared when the view goes and disposed when the
 * fragment goes.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.adapters.PodcastAdapter
import fi.selbenix.booklibraryui.adapters.PodcastSettingsMenuItem
import fi.selbenix.booklibraryui.adapters.PodcastViewEvent
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlaybackStartInfo
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.controllers.BookLoadingController
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentPodcastBinding
import fi.selbenix.booklibraryui.feed.Podcast
import fi.selbenix.booklibraryui.feed.PodcastIdentifier
import fi.selbenix.booklibraryui.feed.PodcastSeriesMetadata
import fi.selbenix.booklibraryui.feed.ViewState
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.model.TrackAction
import fi.selbenix.booklibraryui.model.TrackMenuItem
import fi.selbenix.booklibraryui.openFragmentInCurrentBookLibraryTab
import fi.selbenix.booklibraryui.settings.AlbumPlaybackSettings
import fi.selbenix.booklibraryui.ViewStateHelpersKt.updateViewsWithViewState
import fi.selbenix.booklibraryui.viewmodel.PodcastViewModel
import fi.selbenix.booklibraryui.viewmodel.PodcastViewModelItem
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.Singles
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.isCompleted
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.subjects.SingleSubject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Registered as a player listener in onViewCreated and removed in onDestroyView, so player
 * callbacks only arrive while a view exists.
 */
internal class PodcastFragment : ActionBarUpdatingFragment(), PlayerEventListener {

    /**
     * Nulled in onDestroyView; later code reaches views through this nullable field, so late
     * callbacks do nothing to the views.
     */
    private var binding: BooklibraryuiFragmentPodcastBinding? = null
    private var listView: RecyclerView? = null
    /**
     * Set from each feed emission just after updateView is launched, and null until the first one;
     * the handlers return early while it is null.
     */
    internal var podcast: Podcast? = null
    private var listAdapter: PodcastAdapter? = null
    /**
     * Not reset in onDestroyView, so a recreated view gets the last model at once; null also tells
     * the feed error handler that nothing has been shown yet.
     */
    private var viewModel: PodcastViewModel? = null
    /**
     * Kept outside disposeBag so updateFeed can cancel just the previous feed subscription before
     * starting a new one.
     */
    private var podcastFeedDisposable: Disposable? = null
    private val podcastProvider = Provider.podcastProvider
    private val bookLibrary = Provider.bookLibrary
    private val readBooksListStore = Provider.readBooksListStore
    /**
     * Cleared rather than disposed in onDestroyView so it can be reused for a recreated view;
     * onDestroy disposes it for good.
     */
    private val disposeBag = CompositeDisposable()
    /**
     * Re-read from Provider on each access and may be null.
     */
    private val bookLoadingController: BookLoadingController? get() = Provider.bookLoadingController.get()
    private val albumPlaybackSettingsStore = Provider.albumPlaybackSettingsStore
    private val eventLogger = Provider.bookEventLogger

    /**
     * Remembered so onViewCreated can restore the same state on a recreated view.
     */
    private var viewState: ViewState = ViewState.LOADING
    /**
     * Takes the first podcast of a load; updateFeed replaces it once completed, so every reload
     * feeds a fresh subject.
     */
    private var asyncPodcast = SingleSubject.create<Podcast>()

    override val actionBarTitle: String? get() = null
    override val actionBarId: Int? get() = R.id.booklibraryui_navigation_podcast

    /**
     * Any library change reloads the feed.
     */
    override fun onBookLibraryUpdated(library: BookLibrary) = updateFeed()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.binding = BooklibraryuiFragmentPodcastBinding.inflate(inflater, container, false)
        val binding = this.binding!!
        listAdapter = PodcastAdapter(inflater)
        listAdapter?.viewModel = viewModel
        // Adapter events go to onListenerEvent; the subscription is dropped when disposeBag is
        // cleared in onDestroyView.
        listAdapter?.listener?.subscribeBy { onListenerEvent(it) }?.disposeIn(disposeBag)
        with(binding.booklibraryuiPodcastRecyclerView) {
            layoutManager = LinearLayoutManager(context)
            adapter = listAdapter
            listView = this
        }

        return binding.root
    }

    override fun onDestroy() {
        disposeBag.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        binding = null
        // Counterpart of the registration in onViewCreated.
        bookLibrary.get()?.removeAudiobookPlayerEventListener(this)
        listView = null
        listAdapter = null
        podcastFeedDisposable?.dispose()
        podcastFeedDisposable = null
        disposeBag.clear()
        super.onDestroyView()
    }

    override fun onPlaybackStateChanged(player: AudiobookPlayer, state: PlayerEventListener.State) {
        val podcast = podcast ?: return
        // Passes the notifying player so updateView uses it directly instead of checking whether
        // it plays an episode of this series.
        updateView(podcast, player)
    }

    override fun onResume() {
        super.onResume()
        // Emits only once both the logger single and the podcast subject have a value, so the open
        // event is logged with the loaded podcast; each resume adds one more subscription.
        Singles.zipToTuple(eventLogger.single, asyncPodcast)
            .subscribeBy { (logger, podcast) -> logger.value?.logPodcastEvent("Did open podcast series view", podcast) }
            .disposeIn(disposeBag)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bookLibrary.get()?.addAudiobookPlayerEventListener(this)

        // Follows the read-books store's didChange; when the store holds no value, a single Unit
        // stands in so the list still refreshes once.
        readBooksListStore.single.toObservable()
            .flatMap { it.value?.didChange ?: Single.just(Unit).toObservable() }
            .subscribeBy {
                podcast?.let {
                    updateView(it)
                }
            }.disposeIn(disposeBag)

        setViewState(viewState)

        // Refresh when the playback settings of the shown podcast change
        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            // Without a playback settings store no refresh subscription is made.
            val store = albumPlaybackSettingsStore.valueOrNull() ?: return@launchWithOuterScope
            // Only changes for this series' guid refresh the list; collection runs in the view
            // lifecycle scope and so stops with the view.
            store.updateFlow
                .filter { podcast?.guid == it }
                .onEach { podcast?.let { updateView(it) } }
                .launchIn(viewLifecycleOwner.lifecycleScope)
        }

        binding?.booklibraryuiLibraryLoadingError?.booklibraryuiLoadingErrorOverlayRetryButton?.setOnClickListener { updateFeed() }

        updateFeed()

        ColorProvider.colorsUpdated.subscribeBy {
            // Rebinds every binding expression so new colors take effect.
            binding?.invalidateAll()
        }.disposeIn(disposeBag)
    }

    private fun onListenerEvent(event: PodcastViewEvent) {
        // Add-to-playlist and remove-from-playlist selections are deliberately ignored here; all
        // other actions are dispatched to their handlers.
        when (event) {
            is PodcastViewEvent.ItemClicked -> {
                when (val action = event.action) {
                    is TrackAction.Play -> playEpisode(action.guid, action.startPosition)
                    is TrackAction.MenuItemSelection -> when (action.menuItem) {
                        is TrackMenuItem.OpenDetailView -> openDetailView(event.episodeGuid, event.seriesGuid)
                        is TrackMenuItem.AddToPlaylist,
                        is TrackMenuItem.RemoveFromPlaylist -> {
                        }
                        is TrackMenuItem.MarkAsCompleted -> markEpisodeAsCompleted(event.episodeGuid, action.menuItem.isCompleted)
                    }
                }
            }
            is PodcastViewEvent.PlayButtonClicked -> startSeriesPlayback()
            is PodcastViewEvent.PodcastSettingsMenuItemSelected -> handleSettingsMenuItem(event.item)
        }
    }

    private fun openDetailView(episodeGuid: Guid, seriesGuid: Guid) {
        openFragmentInCurrentBookLibraryTab(
            this@PodcastFragment,
            BookDetailsFragment.createPodcastDetailsFragment(PodcastIdentifier.SeriesAndEpisodeGuids(seriesGuid, episodeGuid)),
        )
    }

    /**
     * Returns early when library, context or loading controller is missing.
     */
    private fun playEpisode(guid: Guid, position: Position?) {
        val library = bookLibrary.get() ?: return
        val context = context ?: return
        val bookLoadingController = bookLoadingController ?: return
        val audiobookPlayer = library.audiobookPlayer
        // When the player is already on this episode, the player screen is opened and a paused
        // player resumed; otherwise the whole series is opened through the loading controller at
        // the given position.
        if (audiobookPlayer?.currentTocEntry?.guid == guid) {
            // A null intent just skips opening the screen; the resume below still runs.
            audiobookPlayer.audiobook.intentForPlayerActivity(context, null)?.let { context.startActivity(it) }
            if (!audiobookPlayer.isPlaying) {
                audiobookPlayer.togglePlay()
            }
        } else {
            podcast?.let {
                bookLoadingController.openAudiobook(
                    PodcastSeriesMetadata(it),
                    activity,
                    PlaybackStartInfo(position, false),
                )
            }
        }
    }

    /**
     * Without a binding nothing is stored or shown; updateViewsWithViewState decides which of
     * list, loading and error views is visible.
     */
    private fun setViewState(viewState: ViewState) {
        val binding = this.binding ?: return
        this.viewState = viewState
        updateViewsWithViewState(
            viewState,
            binding.booklibraryuiPodcastRecyclerView,
            binding.booklibraryuiLibraryLoading.root,
            binding.booklibraryuiLibraryLoadingError.root,
        )
    }

    /**
     * Prefers the first episode whose isCompleted is not true (false or null both count), else the
     * first episode. For example, items [header, A completed, B null, C false] pick B; with A, B
     * and C all completed, A is picked.
     */
    private fun startSeriesPlayback() {
        val items = viewModel?.items ?: return
        val episode = items.find {
            it is PodcastViewModelItem.Episode && it.isCompleted != true
        } ?: items.find {
            it is PodcastViewModelItem.Episode
        }
        // The type check gives a smart cast, since find returns the base item type.
        if (episode != null && episode is PodcastViewModelItem.Episode) {
            playEpisode(episode.guid, episode.startPosition)
        }
    }

    private fun updateFeed() {
        // Without a podcast id in the arguments nothing loads.
        val podcastId = this.podcastId ?: return
        podcastFeedDisposable?.dispose()
        if (asyncPodcast.isCompleted()) {
            asyncPodcast = SingleSubject.create()
        }
        podcastFeedDisposable = podcastProvider.single
            .toObservable()
            .flatMap { provider -> provider.value?.podcast(podcastId) ?: throw Error("Podcast provider not set") }
            .observeOn(UiScheduler.scheduler)
            .subscribeBy(
                onNext = {
                    updateView(it)
                    podcast = it
                    asyncPodcast.onSuccess(it)
                },
                onError = {
                    Log.error(it)
                    if (viewModel == null) {
                        // An error replaces the list only when no model has been shown yet; a
                        // failed refresh keeps the existing list.
                        setViewState(ViewState.ERROR)
                    }
                },
            )
    }

    /**
     * Runs in the view lifecycle scope, so it ends with the view. The model combines podcast,
     * player, read-books store, saved positions and playback settings.
     */
    private fun updateView(podcast: Podcast, player: AudiobookPlayer? = null): Job =
        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            val bookLibrary = bookLibrary.valueOrNull() ?: return@launchWithOuterScope
            // Without an explicit player, the library's player is used only if its current entry
            // is one of this podcast's episodes; null episodes count as no match.
            val currentPlayer = player ?: (bookLibrary.audiobookPlayer?.let { currentPlayer ->
                if (podcast.episodes?.any { episode -> episode.guid == currentPlayer.currentTocEntry?.guid } ?: false) {
                    currentPlayer
                } else {
                    null
                }
            })
            val readBooksStore = readBooksListStore.single.valueOrNull()?.value
            val albumPlaybackSettingsStore = albumPlaybackSettingsStore.valueOrNull()
            // Default settings apply when there is no store or it has nothing for this guid.
            val settings = albumPlaybackSettingsStore?.get(podcast.guid) ?: AlbumPlaybackSettings()
            val newViewModel = PodcastViewModel.from(
                podcast,
                currentPlayer,
                readBooksStore,
                { bookLibrary.audioPositions(it) },
                settings,
                bookLibrary,
            )

            // The adapter is reset only when the new model is unequal to the current one, so
            // unchanged emissions cause no full redraw.
            if (newViewModel != viewModel) {
                viewModel = newViewModel
                viewState = ViewState.CONTENT
                listAdapter?.viewModel = newViewModel
                listAdapter?.notifyDataSetChanged()
            }

            // Runs even when the model is unchanged, so the stored state is applied to the current
            // views.
            setViewState(viewState)
        }

    /**
     * Reads this series' current settings and writes back a modified copy; the updateFlow
     * collector in onViewCreated then refreshes the list.
     */
    private fun handleSettingsMenuItem(item: PodcastSettingsMenuItem): Job =
        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            val podcast = podcast ?: return@launchWithOuterScope
            val store = albumPlaybackSettingsStore.valueOrNull() ?: return@launchWithOuterScope
            val settings = store.get(podcast.guid)

            when (item) {
                is PodcastSettingsMenuItem.InvertOrder ->
                    store.set(podcast.guid, settings.copy(playOrder = settings.playOrder.invert()))
                is PodcastSettingsMenuItem.MarkAllAsListened ->
                    markEpisodesAsCompleted(podcast.episodes?.map { it.guid } ?: return@launchWithOuterScope, true)
                is PodcastSettingsMenuItem.MarkAllAsUnlistened ->
                    markEpisodesAsCompleted(podcast.episodes?.map { it.guid } ?: return@launchWithOuterScope, false)
                is PodcastSettingsMenuItem.ChangeEpisodeVisibility ->
                    if (settings.episodeVisibility != item.episodeVisibility) {
                        // Written only when the visibility really changes.
                        store.set(podcast.guid, settings.copy(episodeVisibility = item.episodeVisibility))
                    }
                is PodcastSettingsMenuItem.ChangePlayNextEpisodeAutomatically -> {
                    store.set(podcast.guid, settings.copy(playNextEpisodeAutomatically = item.playNextEpisodeAutomatically))
                }
            }
        }

    private fun markEpisodeAsCompleted(guid: Guid, value: Boolean) {
        markEpisodesAsCompleted(listOf(guid), value)
    }

    /**
     * Writes to the read-books store once its single yields and does nothing when the store value
     * is null; the list refresh comes from the didChange subscription, not from here.
     */
    private fun markEpisodesAsCompleted(guids: Collection<Guid>, value: Boolean) {
        readBooksListStore.single.map<Unit> {
            it.value?.setCompleted(guids, value)
        }.subscribeBy()
    }

    private val podcastId: PodcastIdentifier?
        get() = arguments?.let {
            // Android 13 and later use the typed getter; older versions use the deprecated untyped
            // one with a safe cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(KEY_PODCAST_ID, PodcastIdentifier::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<Parcelable>(KEY_PODCAST_ID) as? PodcastIdentifier
            }
        }

    companion object {
        const val KEY_TITLE = "title"
        const val KEY_PODCAST_ID = "podcastId"

        /**
         * Stores the title and id under the keys above; podcastId reads back the id.
         */
        fun createPodcastFragment(title: String?, podcastId: PodcastIdentifier): PodcastFragment {
            val fragment = PodcastFragment()
            val args = Bundle()
            args.putString(KEY_TITLE, title)
            args.putParcelable(KEY_PODCAST_ID, podcastId)
            fragment.arguments = args

            return fragment
        }
    }
}
