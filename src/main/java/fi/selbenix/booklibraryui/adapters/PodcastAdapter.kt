/*
 * Shows a podcast series as a RecyclerView list: one header row with cover, title, description and
 * episode controls, followed by episode rows. getItemViewType returns the ordinal of each view
 * model item's type, and onCreateViewHolder maps that number back to the enum entry to inflate the
 * matching binding. onBindViewHolder fills each row from the current viewModel and wires its click
 * handlers. Those handlers and the two popup menus all report user actions as PodcastViewEvent
 * values through one subject, which callers subscribe to as listener. Collaborators come from
 * Provider on every access, so any of them may be null, and the features that need them are then
 * skipped.
 */
package fi.selbenix.booklibraryui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.BookLibraryUiConfiguration
import fi.selbenix.booklibraryui.PopupMenuBuilder
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.DurationFormatter
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.bookscommon.UiUtils
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailPodcastItemBinding
import fi.selbenix.booklibraryui.fragments.inflateTitleAuthorView
import fi.selbenix.booklibraryui.fragments.removeTopMarginFromTopContainer
import fi.selbenix.booklibraryui.fragments.setTitleAuthorStrings
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.model.TrackAction
import fi.selbenix.booklibraryui.model.TrackMenuItem
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.booklibraryui.settings.AlbumPlaybackSettings
import fi.selbenix.booklibraryui.viewmodel.PodcastViewModel
import fi.selbenix.booklibraryui.viewmodel.PodcastViewModelItem
import fi.selbenix.common.IntSize
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject

import java.util.regex.Pattern

/**
 * Holds no item list of its own and reads everything from viewModel. Assigning viewModel does not
 * refresh rows by itself.
 */
internal class PodcastAdapter(
    private val inflater: LayoutInflater,
) : RecyclerView.Adapter<PodcastViewHolder>() {

    /**
     * A getter, so Provider is asked again on each use and later changes to the provided instance
     * are picked up.
     */
    private val coverImageLoading: CoverImageLoading?
        get() = Provider.coverImageLoading.get()

    private val bookLibraryController: BookLibraryController?
        get() = Provider.bookLibraryController.get()
    /**
     * Null when either the provided holder or its inner value is null. The settings menu uses this
     * null case to decide which entries to offer.
     */
    private val readBooksListStore: ReadBooksListStore?
        get() = Provider.readBooksListStore.value?.value
    private val uiConfig: BookLibraryUiConfiguration?
        get() = bookLibraryController?.uiConfiguration
    private val externalDetailViewConfig: BookLibraryUiConfiguration.DetailView?
        get() = uiConfig?.detailView
    private val externalPodcastSeriesViewConfig: BookLibraryUiConfiguration.PodcastSeriesView?
        get() = uiConfig?.podcastSeriesView

    private val defaultCoverSize: IntSize?
        get() = uiConfig?.defaultCoverSize

    /**
     * Pixel sizes are read once at construction from the inflater's context, unlike the
     * Provider-backed getters above.
     */
    private val bigCoverWidth: Int =
        inflater.context.resources.getDimensionPixelSize(R.dimen.booklibraryui_book_detail_cover_width)
    private val smallCoverSize: Int =
        inflater.context.resources.getDimensionPixelSize(R.dimen.booklibraryui_detail_music_cover_size)

    private val trackItemPadding: Int =
        inflater.context.resources.getDimensionPixelSize(R.dimen.audiobooksSmallPadding)

    /**
     * Private so only this adapter can emit. Every click and menu handler below pushes into it.
     */
    private val listenerSubject: PublishSubject<PodcastViewEvent> = PublishSubject.create()
    /**
     * Exposed as the read-only Observable type so consumers can only subscribe.
     */
    val listener: Observable<PodcastViewEvent> = listenerSubject

    var viewModel: PodcastViewModel? = null

    private val colorProvider: ColorProvider = Provider.colorProvider

    override fun getItemViewType(position: Int): Int {
        // Returns -1 only when there is no view model. getItemCount then reports 0, so no position
        // is normally requested.
        return viewModel?.items?.get(position)?.type?.ordinal ?: -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastViewHolder {
        // The view type must be a valid Type ordinal, because it indexes entries directly. Since
        // this when is an expression without else, Type has exactly these two entries.
        return when (PodcastViewModelItem.Type.entries[viewType]) {
            PodcastViewModelItem.Type.HEADER -> {
                val binding =
                    BooklibraryuiDetailCoverHeaderBinding.inflate(inflater, parent, false)
                // The title/author view is inflated into the header once per holder, not on every
                // bind.
                inflateTitleAuthorView(inflater, binding)
                PodcastViewHolder.Header(binding)
            }
            PodcastViewModelItem.Type.EPISODE -> {
                val binding =
                    BooklibraryuiDetailPodcastItemBinding.inflate(inflater, parent, false)
                // Only horizontal padding is applied. Vertical spacing is left to the episode
                // layout.
                binding.root.setPadding(
                    /* left = */ trackItemPadding,
                    /* top = */ 0,
                    /* right = */ trackItemPadding,
                    /* bottom = */ 0
                )
                PodcastViewHolder.Episode(binding)
            }
        }
    }

    override fun getItemCount(): Int {
        return viewModel?.items?.size ?: 0
    }

    override fun onBindViewHolder(holder: PodcastViewHolder, position: Int) {
        // Without a view model the holder is left as it was last bound.
        val viewModel = this.viewModel ?: return
        // Read once so the whole bind uses the same loader, instead of asking Provider at each
        // use.
        val coverImageLoading = this.coverImageLoading
        val context: Context = inflater.context

        when (val item = viewModel.items[position]) {
            is PodcastViewModelItem.Header -> {
                // Relies on getItemViewType having picked the header holder for a header item. A
                // mismatch would throw ClassCastException.
                holder as PodcastViewHolder.Header

                // Scales the configured default cover to the fixed big width while keeping its
                // aspect ratio. For example, bigCoverWidth 300 with a 200x300 default gives ratio
                // 1.5 and a 300x450 cover. Without a default size, the layout's own size stays.
                defaultCoverSize?.let { defaultCoverSize ->
                    val ratio =
                        bigCoverWidth.toFloat() / defaultCoverSize.width

                    val scaledSize = IntSize(
                        bigCoverWidth,
                        (defaultCoverSize.height * ratio).toInt()
                    )

                    holder.binding.bookDetailsCover.layoutParams.width = scaledSize.width
                    holder.binding.bookDetailsCover.layoutParams.height = scaledSize.height
                }

                // The radius is derived from the cover width by the UI configuration. It is
                // applied only when a configuration exists and returns a value.
                uiConfig?.cornerRadius(bigCoverWidth)?.let { cornerRadius ->
                    holder.binding.bookDetailsCoverCard.radius = cornerRadius.toFloat()
                }

                coverImageLoading?.loadCover(
                    url = item.coverUrl,
                    view = holder.binding.bookDetailsCover,
                    targetWidth = bigCoverWidth,
                    targetHeight = 0,
                    fallbackDrawable = R.drawable.audiobooks_missing_cover
                )

                // Podcast headers pass no author, so only the title is set.
                setTitleAuthorStrings(
                    binding = holder.binding,
                    titleText = item.title.ifNotNullOrBlank(),
                    authorText = null,
                    view = externalDetailViewConfig,
                )

                // The header layout is shared with other detail screens, so their top margin and
                // download/review area are removed or hidden here.
                removeTopMarginFromTopContainer(holder.binding)

                holder.binding.booklibraryuiDetailDownloadReviewContainer.visibility = View.GONE

                val descriptionTextField = holder.binding.booklibraryuiDetailHeaderDescription

                // HTML text wins over plain text when both are present. The size override applies
                // to either.
                if (item.hasDescription) {
                    if (!item.htmlDescription.isNullOrBlank()) {
                        UiUtils.setHtmlText(descriptionTextField, item.htmlDescription)
                    } else if (!item.description.isNullOrBlank()) {
                        UiUtils.setTextWithAutoLinks(descriptionTextField, item.description)
                    }
                    externalDetailViewConfig?.descriptionTextSize?.let {
                        descriptionTextField.textSize = it.toFloat()
                    }
                    descriptionTextField.visibility = View.VISIBLE
                } else {
                    descriptionTextField.visibility = View.GONE
                }

                holder.binding.booklibraryuiDetailHeaderEpisodesTitleContainer.visibility =
                    View.VISIBLE

                // Listeners are reassigned on every bind, so the settings lambda captures the item
                // currently shown rather than one from an earlier bind.
                holder.binding.booklibraryuiDetailHeaderEpisodesPlay.setOnClickListener {
                    listenerSubject.onNext(PodcastViewEvent.PlayButtonClicked)
                }
                holder.binding.booklibraryuiDetailHeaderEpisodesSettings.setOnClickListener {
                    showPodcastSettingsMenu(context = context, button = it, item = item)
                }
            }
            is PodcastViewModelItem.Episode -> {
                holder as PodcastViewHolder.Episode

                // Only an explicit true counts as completed. Null and false both render with the
                // normal title and colours.
                if (item.isCompleted == true) {
                    holder.binding.booklibraryuiDetailMusicItemTitle.text =
                        holder.binding.root.context.getString(
                            R.string.booklibraryui_podcast_episode_completed, item.title
                        )
                    holder.binding.booklibraryuiDetailMusicItemTitle.setTextColor(
                        colorProvider.musicItemPlayedTextColor
                    )
                    holder.binding.booklibraryuiDetailMusicItemArtist.setTextColor(
                        colorProvider.musicItemPlayedTextColor
                    )
                } else {
                    holder.binding.booklibraryuiDetailMusicItemTitle.text = item.title
                    holder.binding.booklibraryuiDetailMusicItemTitle.setTextColor(
                        colorProvider.musicItemTextColor
                    )
                    holder.binding.booklibraryuiDetailMusicItemArtist.setTextColor(
                        colorProvider.musicItemTextColor
                    )
                }

                // Collapses each line break, with its surrounding whitespace, into one space. For
                // example, "Part one\n  Part two" becomes "Part one Part two". A null description
                // clears the text.
                holder.binding.booklibraryuiDetailMusicItemArtist.text = item.description?.let {
                    Pattern.compile("\\s*\\n\\s*").matcher(it).replaceAll(" ")
                }

                // Text sizes from the series view configuration are applied only when configured.
                externalPodcastSeriesViewConfig?.episodeTitleSize?.let {
                    holder.binding.booklibraryuiDetailMusicItemTitle.textSize = it.toFloat()
                }
                externalPodcastSeriesViewConfig?.episodeDescriptionSize?.let {
                    holder.binding.booklibraryuiDetailMusicItemArtist.textSize = it.toFloat()
                }

                // A title that fits on one line leaves room for two description lines
                val titleView = holder.binding.booklibraryuiDetailMusicItemTitle
                val descriptionView = holder.binding.booklibraryuiDetailMusicItemArtist
                // Width available for text inside the title's padding. It is 0 or less when the
                // view has not been laid out yet, which is common on a first bind.
                val availableWidth =
                    titleView.width - titleView.compoundPaddingLeft - titleView.compoundPaddingRight
                // When laid out, the decision comes from measuring the title text in one line. For
                // example, with 400 px available, a title measuring 520 px wraps, so the
                // description gets 1 line.
                if (availableWidth > 0) {
                    descriptionView.maxLines =
                        if (titleView.paint.measureText(titleView.text, 0, titleView.text.length) > availableWidth) 1
                        else 2
                } else {
                    // Before layout the width is unknown, so the check waits until after the next
                    // layout pass and uses the real line count instead.
                    titleView.post {
                        descriptionView.maxLines = if (titleView.lineCount <= 1) 2 else 1
                    }
                }

                holder.binding.booklibraryuiDetailMusicItemTopDivider.visibility =
                    if (item.showTopDivider) View.VISIBLE
                    else View.GONE

                // Rounds all four cover corners by rebuilding the view's shape appearance model
                // from its current one with the new corner size.
                uiConfig?.cornerRadius(smallCoverSize)?.let { cornerRadius ->
                    with(holder.binding.booklibraryuiDetailMusicItemCover) {
                        val shapeModel = shapeAppearanceModel.toBuilder()
                        shapeModel.setAllCornerSizes(
                            cornerRadius.toFloat()
                        )
                        shapeAppearanceModel = shapeModel.build()
                    }
                }

                // Both target dimensions are the square small cover size, with the missing-cover
                // drawable as fallback.
                coverImageLoading?.loadCover(
                    url = item.coverInfo?.url,
                    view = holder.binding.booklibraryuiDetailMusicItemCover,
                    targetWidth = smallCoverSize,
                    targetHeight = smallCoverSize,
                    fallbackDrawable = R.drawable.audiobooks_missing_cover
                )

                when (item.playerState) {
                    // The playing indicator shows for both playing and paused, so it marks the
                    // current episode rather than active playback.
                    PodcastViewModelItem.PlayerState.PLAYING, PodcastViewModelItem.PlayerState.PAUSED -> {
                        holder.binding.booklibraryuiDetailMusicItemPlaying.visibility = View.VISIBLE
                    }
                    PodcastViewModelItem.PlayerState.NONE -> {
                        holder.binding.booklibraryuiDetailMusicItemPlaying.visibility = View.GONE
                    }
                }

                // A tap on the row requests the episode's detail view, sent as a menu item
                // selection with the episode and series guids.
                holder.binding.root.setOnClickListener {
                    listenerSubject.onNext(
                        PodcastViewEvent.ItemClicked(
                            episodeGuid = item.guid,
                            seriesGuid = item.seriesGuid,
                            action = TrackAction.MenuItemSelection(
                                menuItem = TrackMenuItem.OpenDetailView(guid = item.guid)
                            )
                        )
                    )
                }

                // When the menu is hidden, its listener is also cleared so a recycled row can't
                // open a menu for an item that doesn't offer one.
                if (item.showMenuButton) {
                    holder.binding.booklibraryuiDetailMusicItemMore.visibility = View.VISIBLE
                    holder.binding.booklibraryuiDetailMusicItemMore.setOnClickListener {
                        showEpisodeMenu(context = context, button = it, item = item)
                    }
                } else {
                    holder.binding.booklibraryuiDetailMusicItemMore.visibility = View.GONE
                    holder.binding.booklibraryuiDetailMusicItemMore.setOnClickListener(null)
                }

                // The play button is labelled with the episode length when known, formatted
                // without seconds using the localized hour and minute separators. Otherwise it
                // falls back to the generic play text.
                holder.binding.booklibraryuiDetailMusicItemPlay.text =
                    item.episode.audioDuration?.let { duration ->
                        DurationFormatter.formatSeconds(
                            seconds = duration,
                            hoursSeparator = context.getString(R.string.audiobooksTotalTimeRemainingHoursSeparator),
                            minutesSeparator = context.getString(R.string.audiobooksTotalTimeRemainingMinutesSeparator),
                            includeSeconds = false,
                        )
                    }
                        ?: run { context.getString(R.string.booklibraryui_track_menu_play) }

                // Playing starts at the item's start position, and the event carries both guids so
                // the receiver can resolve the series.
                holder.binding.booklibraryuiDetailMusicItemPlay.setOnClickListener {
                    listenerSubject.onNext(
                        PodcastViewEvent.ItemClicked(
                            episodeGuid = item.guid,
                            seriesGuid = item.seriesGuid,
                            action = TrackAction.Play(
                                guid = item.guid,
                                startPosition = item.startPosition
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * Builds the per-episode popup. Its only entry is a listened/unlistened toggle, added only
     * when the completion state is known. With a null state the menu is still built and shown, but
     * without that entry.
     */
    private fun showEpisodeMenu(
        context: Context,
        button: View,
        item: PodcastViewModelItem.Episode
    ) {
        val menu = PopupMenuBuilder(context, button)
        item.isCompleted?.let { isCompleted ->
            val actionString: Int = if (isCompleted) {
                R.string.booklibraryui_book_actions_mark_as_unlistened
            } else {
                R.string.booklibraryui_book_actions_mark_as_listened
            }
            menu.addItem(actionString) {
                listenerSubject.onNext(
                    PodcastViewEvent.ItemClicked(
                        episodeGuid = item.guid,
                        seriesGuid = item.seriesGuid,
                        action = TrackAction.MenuItemSelection(
                            menuItem = TrackMenuItem.MarkAsCompleted(
                                guid = item.guid,
                                isCompleted = !isCompleted
                            )
                        )
                    )
                )
            }
        }
        // Defaults are applied after all items are added and before the menu is built.
        UiUtils.applyDefaults(menu)
        menu.buildAndShow()
    }

    /**
     * Builds the series settings popup. It has an order-flip entry, optional mark-all entries, a
     * group of episode visibility choices with the current one checked, and a group with the
     * autoplay toggle.
     */
    private fun showPodcastSettingsMenu(
        context: Context,
        button: View,
        item: PodcastViewModelItem.Header
    ) {
        val menu = PopupMenuBuilder(context, button)
        menu.addItem(R.string.booklibraryui_podcast_flip_order, R.drawable.booklibraryui_action_flip) {
            listenerSubject.onNext(PodcastViewEvent.PodcastSettingsMenuItemSelected(PodcastSettingsMenuItem.InvertOrder))
        }
        // The mark-all entries only appear when a read-books store is available, since they act on
        // listened state.
        readBooksListStore?.run {
            menu.addItem(
                R.string.booklibraryui_podcast_menu_mark_all_as_listened,
                R.drawable.booklibraryui_archive
            ) {
                listenerSubject.onNext(PodcastViewEvent.PodcastSettingsMenuItemSelected(PodcastSettingsMenuItem.MarkAllAsListened))
            }
            menu.addItem(
                R.string.booklibraryui_podcast_menu_mark_all_as_unlistened,
                R.drawable.booklibraryui_unarchive
            ) {
                listenerSubject.onNext(PodcastViewEvent.PodcastSettingsMenuItemSelected(PodcastSettingsMenuItem.MarkAllAsUnlistened))
            }
        }
        menu.addGroup()
        // Visibility options appear in the enum's declaration order.
        for (episodeVisibility in AlbumPlaybackSettings.EpisodeVisibility.entries) {
            // Played/unplayed filters are only offered when a readBooksListStore is available
            if (readBooksListStore == null) {
                // Without a store, Played and Unplayed are skipped, leaving only All and
                // Downloaded. Listing every entry here means a new entry must be handled
                // explicitly.
                when (episodeVisibility) {
                    AlbumPlaybackSettings.EpisodeVisibility.Unplayed -> continue
                    AlbumPlaybackSettings.EpisodeVisibility.Played -> continue
                    AlbumPlaybackSettings.EpisodeVisibility.All -> Unit
                    AlbumPlaybackSettings.EpisodeVisibility.Downloaded -> Unit
                }
            }
            val text: Int = when (episodeVisibility) {
                AlbumPlaybackSettings.EpisodeVisibility.Unplayed -> R.string.booklibraryui_podcast_menu_episode_visibility_unplayed
                AlbumPlaybackSettings.EpisodeVisibility.Played -> R.string.booklibraryui_podcast_menu_episode_visibility_played
                AlbumPlaybackSettings.EpisodeVisibility.All -> R.string.booklibraryui_podcast_menu_episode_visibility_all
                AlbumPlaybackSettings.EpisodeVisibility.Downloaded -> R.string.booklibraryui_podcast_menu_episode_visibility_downloaded
            }
            // The current visibility gets the check icon. Every other option gets the blank icon.
            val icon: Int = if (item.episodeVisibility == episodeVisibility) {
                R.drawable.booklibraryui_check
            } else {
                R.drawable.booklibraryui_blank_menu_icon
            }
            menu.addItem(text, icon) {
                listenerSubject.onNext(
                    PodcastViewEvent.PodcastSettingsMenuItemSelected(
                        item = PodcastSettingsMenuItem.ChangeEpisodeVisibility(episodeVisibility)
                    )
                )
            }
        }
        menu.addGroup()
        // The check mark reflects the setting captured in the header item when the row was bound.
        val playAutomaticallyIcon: Int = if (item.playNextEpisodeAutomatically == AlbumPlaybackSettings.PlayNextEpisodeAutomatically.Enabled) {
            R.drawable.booklibraryui_check
        } else {
            R.drawable.booklibraryui_blank_menu_icon
        }
        menu.addItem(R.string.booklibraryui_podcast_menu_play_automatically_enabled, playAutomaticallyIcon) {
            // Selecting the entry sends the opposite of the captured setting, so each tap flips it
            // between Enabled and Disabled.
            val playAutomatically: AlbumPlaybackSettings.PlayNextEpisodeAutomatically = when (item.playNextEpisodeAutomatically) {
                AlbumPlaybackSettings.PlayNextEpisodeAutomatically.Enabled -> {
                    AlbumPlaybackSettings.PlayNextEpisodeAutomatically.Disabled
                }
                AlbumPlaybackSettings.PlayNextEpisodeAutomatically.Disabled -> {
                    AlbumPlaybackSettings.PlayNextEpisodeAutomatically.Enabled
                }
            }
            listenerSubject.onNext(
                PodcastViewEvent.PodcastSettingsMenuItemSelected(
                    item = PodcastSettingsMenuItem.ChangePlayNextEpisodeAutomatically(
                        playNextEpisodeAutomatically = playAutomatically
                    )
                )
            )
        }
        // As with the episode menu, defaults are applied only after every group and item has been
        // added.
        UiUtils.applyDefaults(menu)
        menu.buildAndShow()
    }

}
