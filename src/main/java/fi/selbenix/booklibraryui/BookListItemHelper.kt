/*
 * Fills one book list item view from a Metadata. The constructor reads the sizing flags from
 * resources once. updateView first works out the cover's width and height from the list type, the
 * cover's aspect and unifiedMaxItemHeight, and passes that size to cover loading. It then sets the
 * text, button states, selection overlay, click handling through the optional delete delegate,
 * tints, the optional progress overlay and ratings. unifiedMaxItemHeight is the only state set
 * from outside, and it changes both how tall covers are sized and the container height.
 */
package fi.selbenix.booklibraryui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import fi.selbenix.booklibraryui.BookListItemUtilsKt.setBookListItemButtonStates
import fi.selbenix.booklibraryui.adapters.BookListAdapter.DeleteDelegate
import fi.selbenix.booklibraryui.adapters.BookListAdapter.ListType
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookListItemBinding
import fi.selbenix.booklibraryui.epub3.Epub3Locator
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.imageloading.CoverInfo
import fi.selbenix.booklibraryui.library.existingLibraryEntries
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.library.isAnyCompleted
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.ratings.RatingViewHelper
import fi.selbenix.common.extensions.setTintColorFromInt

/**
 * Each updateView call sets up one binding for one Metadata, using the flags read here and the
 * providers captured at construction.
 */
class BookListItemHelper(
    context: Context,
    private val itemWidthCalculator: BookListItemWidthCalculator,
    private val deleteDelegate: DeleteDelegate? = null,
    progressOverlayEnabled: Boolean = false,
    private val selectionListener: (Metadata) -> Unit
) {
    // The height of big covers; normally, in list layout orientations that accomodate 2+ covers on display at any one
    // time, taller covers than this will be at most this height
    private val coverImageHeightBig =
        context.resources.getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_height_big)

    // The height of small covers; in all layout orientations, taller covers than this will be at most this height.
    private val coverImageHeightSmall =
        context.resources.getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_height_small)

    // `true` if cover images in list items should be scaled up to fill up their maximum allowed size, even if that
    // would mean distorting their aspect ratio
    private val fillCoverImages =
        context.resources.getBoolean(R.bool.booklibraryui_fill_book_list_cover_images)

    // `true` if all cover containers should cover the maximum height instead of adjusting their height to their cover
    // size; mainly does nothing except in horizontal layout, as in vertical layout all cover containers should be of
    // equal width anyway if the size of each cover is constant
    private val useUnifiedCoverContainerHeight =
        if (itemWidthCalculator.listType == ListType.HORIZONTAL) {
            // Only horizontal lists read this flag.
            context.resources.getBoolean(R.bool.booklibraryui_use_horizontal_book_list_unified_cover_container_height)
        } else {
            // Vertical lists, and any other list type, never unify container heights.
            false
        }

    // `true` if book icons near titles should be shown
    private val showBookIcons = context.resources.getBoolean(R.bool.booklibraryui_show_book_icons)

    /**
     * When set, tall covers outside vertical lists keep the calculator's width and scale their
     * height to match, instead of being capped at the small height. When set, it also overrides
     * defaultMaxCoverImageHeight as the unified container height.
     */
    var unifiedMaxItemHeight: Int? = null

    /**
     * This is read from Provider on every access, so it can be null; updateView then skips loading
     * the cover.
     */
    private val coverImageLoading: CoverImageLoading?
        get() = Provider.coverImageLoading.get()

    /**
     * Used only as the unified container height when unifiedMaxItemHeight is null.
     */
    private val defaultMaxCoverImageHeight: Int =
        if (itemWidthCalculator.listType != ListType.VERTICAL) {
            coverImageHeightSmall
        } else {
            coverImageHeightBig
        }

    private val ratingsProvider = Provider.ratingsProvider
    private val readBooksListStore = Provider.readBooksListStore
    private val coverInfoProvider = Provider.coverInfoProvider
    private val bookLibrary = Provider.bookLibrary
    /**
     * Null when the overlay is disabled, which makes the update call in updateView a no-op.
     */
    private val bookProgressOverlay: BookProgressOverlay? =
        if (progressOverlayEnabled) BookProgressOverlay() else null

    fun updateView(
        bookListItemBinding: BooklibraryuiBookListItemBinding,
        metadata: Metadata,
        positionMarker: PositionMarker? = null,
        audiobookPosition: Position? = null,
        epub3Locator: Epub3Locator? = null,
        buttonTintColor: Int? = null
    ) {
        // Keeps the aspect ratio at the item width. For example, item 300 and cover 600x400 give
        // ratio 0.5, so the height is 200.
        fun setWideCoverParams(calculatedItemWidth: Int, coverInfo: CoverInfo, coverLayoutParams: ViewGroup.LayoutParams) {
            val ratio = calculatedItemWidth.toFloat() / coverInfo.width.toFloat()
            coverLayoutParams.width = calculatedItemWidth
            coverLayoutParams.height = (coverInfo.height * ratio).toInt()
        }

        // This is a var because the non-vertical portrait branch may narrow it to the scaled cover
        // width.
        var calculatedItemWidth = itemWidthCalculator.getItemWidth()
        // Falls back to CoverInfo.empty when there is no provider or no info for this metadata.
        val coverInfo = coverInfoProvider.get()?.coverInfoForMetadata(metadata)
            ?: CoverInfo.empty
        val coverLayoutParams = bookListItemBinding.bookListItemCover.layoutParams
        bookListItemBinding.root.layoutParams.width = calculatedItemWidth
        val calculatedItemHeight =
            when {
                itemWidthCalculator.listType == ListType.VERTICAL -> {
                    // A cover counts as tall only when its height is strictly greater than its
                    // width; square covers take the wide path.
                    if (coverInfo.height > coverInfo.width) {
                        coverLayoutParams.height =
                            if (fillCoverImages) {
                                coverImageHeightBig
                            } else {
                                // Scales the height to fit the item width. For example, item 300
                                // and cover 200x400 give ratio 1.5, so the height is 600.
                                val ratio = calculatedItemWidth.toFloat() / coverInfo.width.toFloat()
                                (coverInfo.height * ratio).toInt()
                            }
                    } else {
                        setWideCoverParams(calculatedItemWidth, coverInfo, coverLayoutParams)
                    }
                    // In vertical lists the item height is the cover height that was just set.
                    coverLayoutParams.height
                }
                else -> {
                    if (coverInfo.height > coverInfo.width) {
                        // A unified height makes tall covers scale like wide ones, with a full
                        // item width and a proportional height.
                        if (unifiedMaxItemHeight != null) {
                            val ratio = calculatedItemWidth.toFloat() / coverInfo.width.toFloat()
                            coverLayoutParams.width = calculatedItemWidth
                            coverLayoutParams.height = (coverInfo.height * ratio).toInt()
                        } else {
                            if (!fillCoverImages) {
                                // Keeps the aspect at the small height. For example, small height
                                // 300 and cover 200x400 give ratio 0.75, so the width is 150. With
                                // fillCoverImages the width stays at the calculator's width and
                                // the cover stretches.
                                val ratio = coverImageHeightSmall.toFloat() / coverInfo.height.toFloat()
                                calculatedItemWidth = (coverInfo.width * ratio).toInt()
                            }
                            coverLayoutParams.width = calculatedItemWidth
                            coverLayoutParams.height = coverImageHeightSmall
                        }
                    } else {
                        setWideCoverParams(calculatedItemWidth, coverInfo, coverLayoutParams)
                    }
                    // The loaded image size follows the cover's final width, not the calculator's
                    // first value.
                    calculatedItemWidth = coverLayoutParams.width
                    coverLayoutParams.height
                }
            }

        // The target size is the one computed above, so the cover is decoded at the size it will
        // be shown.
        coverImageLoading?.loadCover(
            url = coverInfo.url,
            view = bookListItemBinding.bookListItemCover,
            targetWidth = calculatedItemWidth,
            targetHeight = calculatedItemHeight,
            fallbackDrawable = coverInfo.fallbackDrawable
        )

        bookListItemBinding.bookListItemTitle.text = metadata.title
        // Podcast episodes show their series title in the author slot.
        bookListItemBinding.bookListItemAuthor.text = when (metadata) {
            is PodcastEpisode -> metadata.seriesTitle
            else -> metadata.authorOrArtist
        }
        val libraryEntryMap = existingLibraryEntries(bookLibrary.get(), metadata)
        setBookListItemButtonStates(metadata, libraryEntryMap, bookListItemBinding.root, showBookIcons)
        // The selected overlay shows only when a delete delegate exists and reports this guid as
        // selected.
        bookListItemBinding.booklibraryuiBookListItemCoverSelectedOverlay.visibility = if (deleteDelegate?.isItemSelected(metadata.guid) == true) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // In delete mode a tap toggles selection through the delegate and never reaches
        // selectionListener; otherwise the tap opens the item.
        bookListItemBinding.root.setOnClickListener {
            deleteDelegate?.let {
                if (deleteDelegate.isInDeleteMode()) {
                    deleteDelegate.onDidSelectItem(metadata.guid)
                    return@setOnClickListener
                }
            }
            selectionListener.invoke(metadata)
        }

        deleteDelegate?.let {
            // Returning true consumes the long press so that it does not also fire a click.
            bookListItemBinding.root.setOnLongClickListener {
                deleteDelegate.onDidLongPressItem(metadata.guid)
                true
            }
        }

        if (useUnifiedCoverContainerHeight) {
            val coverPositioningContainerLayoutParams = bookListItemBinding.booklibraryuiBookListItemCoverPositioningContainer.layoutParams
            // The unified height takes priority; otherwise the height follows the list type's
            // default cap.
            coverPositioningContainerLayoutParams.height = unifiedMaxItemHeight ?: defaultMaxCoverImageHeight
        }

        // With no tint color, the buttons and text keep their current colors.
        buttonTintColor?.let {
            bookListItemBinding.bookListReadButton.setTintColorFromInt(it)
            bookListItemBinding.bookListReadDiskButton.setTintColorFromInt(it)
            bookListItemBinding.bookListListenButton.setTintColorFromInt(it)
            bookListItemBinding.bookListListenDiskButton.setTintColorFromInt(it)

            bookListItemBinding.bookListItemTitle.setTextColor(it)
            bookListItemBinding.bookListItemAuthor.setTextColor(it)
        }

        bookProgressOverlay?.update(
            bookListItemBinding.booklibraryuiProgressOverlay.root,
            bookListItemBinding.booklibraryuiProgressOverlay.booklibraryuiProgressOverlayText,
            positionMarker,
            audiobookPosition,
            epub3Locator,
            readBooksListStore.value?.value.isAnyCompleted(metadata.guids()),
            metadata.isMusic
        )

        RatingViewHelper.setImagesAndResourcesIfNeeded(
            ratingsProviderWrapper = ratingsProvider,
            metadata = metadata,
            type = RatingViewHelper.Type.LIST_ITEM,
            ratingContainer = bookListItemBinding.booklibraryuiBookListItemRatingContainer,
            ratingTextView = bookListItemBinding.booklibraryuiBookListItemRatingLabel,
            ratingStarImageView = bookListItemBinding.booklibraryuiBookListItemRatingIcon
        )
    }
}
