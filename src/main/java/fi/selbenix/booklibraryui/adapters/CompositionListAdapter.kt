/*
 * Binds a composition view model's items to a RecyclerView of headers, featured images, featured
 * books, podcasts, external links, link rows, inline books and horizontal book lists. For each
 * position, getItemViewType turns the item's Type into its ordinal and onCreateViewHolder maps
 * that ordinal back to one of four holder kinds. onBindViewHolder first applies shared text,
 * colour and title setup to every Item holder, then runs a type-specific branch, and finally
 * adjusts description padding from the visibilities those steps left. Colours come either from a
 * fixed CompositionViewConfiguration that alternates by row parity or from each item's own colour
 * and text colour. Clicks are forwarded to the Listener, opened as a URL, or cleared so recycled
 * views don't keep old handlers.
 */
package fi.selbenix.booklibraryui.adapters

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.BookListItemHelper
import fi.selbenix.booklibraryui.BookListItemWidthCalculator
import fi.selbenix.booklibraryui.FeaturedHeaderViewUpdater
import fi.selbenix.booklibraryui.LinkListItemHelper
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.binding.DrawableProvider
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookListItemBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCategoryListItemBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCompositionListItemBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFeaturedLogoHeaderBinding
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.library.existingLibraryEntries
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.ratings.RatingViewHelper
import fi.selbenix.booklibraryui.BookListItemUtilsKt.setBookListItemButtonStates
import fi.selbenix.booklibraryui.viewmodel.CompositionViewModel
import fi.selbenix.booklibraryui.viewmodel.CompositionViewModel.Item.Type
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.extensions.setTintColorFromInt
import fi.selbenix.common.ui.ScaledImageUrlProvider

/**
 * Cover width and height are read from dimension resources in the init block at the end of the
 * class, which runs after all property initializers above it. A non-null viewConfiguration
 * switches every composition row to the alternating colour scheme and makes item colours unused.
 */
internal class CompositionListAdapter(
    private val layoutInflater: LayoutInflater,
    private val listener: Listener,
    private val bookListItemWidthCalculator: BookListItemWidthCalculator,
    private val viewConfiguration: CompositionViewConfiguration? = null,
    private val featuredHeaderViewUpdater: FeaturedHeaderViewUpdater? = null
) : RecyclerView.Adapter<CompositionListViewHolder?>() {
    /**
     * Replacing the model rebinds every row, even when the same instance is assigned again,
     * because there is no diffing of old against new items.
     */
    var viewModel: CompositionViewModel? = null
        set(value) {
            field = value
            // Must run after field is assigned, since getItemCount and onBindViewHolder read
            // viewModel during the refresh.
            notifyDataSetChanged()
        }

    /**
     * When true, separators show only on the viewConfiguration colour path and never on PODCAST
     * rows; the item-colour path always hides them.
     */
    private val showListSeparator: Boolean = layoutInflater.context.resources.getBoolean(R.bool.booklibraryui_show_list_separator_in_composition)

    /**
     * Round feature images get a corner radius of half the cover width and a square height; see
     * the FEATURE branch.
     */
    private val isFeatureImageRound: Boolean = layoutInflater.context.resources.getBoolean(R.bool.booklibraryui_composition_list_item_round_feature_image)
    private val showGradientForFeatureItem: Boolean = layoutInflater.context.resources.getBoolean(R.bool.booklibraryui_composition_list_feature_item_gradient)
    /**
     * When true, book-card icons and nested book-list icons take the row's text colour, or the
     * small icon tint if the item has none.
     */
    private val useTextColorForBookItemIcons: Boolean = layoutInflater.context.resources.getBoolean(R.bool.booklibraryui_composition_book_item_icons_should_use_text_color)

    /**
     * Set once in init and used as the target width for feature images, podcast images and
     * featured book covers.
     */
    private val coverImageWidth: Int
    private val coverImageHeight: Int
    private val showBookIcons: Boolean = layoutInflater.context.resources.getBoolean(R.bool.booklibraryui_show_book_icons)

    /**
     * Providers are captured once at construction; bookLibrary and bookLibraryController still
     * have get() called at each use, so their current values are read at bind time.
     */
    private val colorProvider = Provider.colorProvider
    private val ratingsProvider = Provider.ratingsProvider
    private val bookLibrary = Provider.bookLibrary
    private val bookLibraryController = Provider.bookLibraryController

    /**
     * This helper's selection callback calls listener.onBookSelected directly, so inline books
     * skip the debug log written by this class's own onBookSelected.
     */
    private val bookListItemHelper = BookListItemHelper(layoutInflater.context, bookListItemWidthCalculator, selectionListener = { book -> listener.onBookSelected(book) })
    private val linkListItemHelper = LinkListItemHelper(layoutInflater.context, Provider.categoryListIconProvider.get())

    /**
     * Callbacks the host must implement; the adapter never navigates itself, apart from external
     * links, which it opens through CommonIntentLauncher.
     */
    internal interface Listener {
        fun onBookSelected(book: Metadata)
        // Called from LINK rows with the item's bookListTitle as the first argument and its title
        // as the second; either may be an empty string but never null from that call.
        fun onBookListSelected(compositionTitle: String?, bookListTitle: String?)
        fun onPodcastSelected(
            podcastTitle: String,
            metadataList: List<Guid>?,
            podcastId: Guid?
        )
    }

    /**
     * Two colour pairs used by row parity: even adapter positions get main colours, odd ones get
     * alternate colours. shouldShowItemTitleAndBookListTitle = false forces the single-title
     * layout even for items that have both titles.
     */
    data class CompositionViewConfiguration(
        @ColorInt val mainTextColor: Int,
        @ColorInt val mainBackgroundColor: Int,
        @ColorInt val alternateTextColor: Int,
        @ColorInt val alternateBackgroundColor: Int,
        val shouldShowItemTitleAndBookListTitle: Boolean
    )

    /**
     * Re-evaluated on every read, in priority order: the controller's UI configuration, then the
     * resource flag, and finally true if neither is available.
     */
    private val blurredCoverEnabled: Boolean
        get() = bookLibraryController.get()?.uiConfiguration?.showBlurredDetailBackground
            ?: layoutInflater.context?.resources?.getBoolean(R.bool.booklibraryui_blurred_background_cover_enabled)
            ?: true

    /**
     * Read fresh from Provider each time; onBindViewHolder skips binding entirely while this or
     * coverInfoProvider returns null.
     */
    private val coverImageLoading: CoverImageLoading?
        get() = Provider.coverImageLoading.get()

    private val coverInfoProvider: CoverInfoProvider?
        get() = Provider.coverInfoProvider.get()

    /**
     * Runs after all other bind steps so it sees the final visibilities. Only Item holders are
     * adjusted. A description sitting above a visible book list gets the list-specific bottom
     * padding; every other case resets to the default padding, which matters because recycled
     * holders keep their previous padding.
     */
    private fun adjustLayoutsAfterBind(holder: CompositionListViewHolder, resources: Resources) {
        if (holder is CompositionListViewHolder.Item) {
            val bookListViewCurrentlyVisible = (holder.binding.compositionListItemBookList.visibility == View.VISIBLE)
            val descriptionTextCurrentlyVisible =
                (holder.binding.compositionListItemDescriptionContainer.visibility == View.VISIBLE)

            // Example: a FEATURE item with a bookList shows both the description and the list, so
            // it takes the list padding; a LIST item hides its description and gets the default
            // padding.
            if (bookListViewCurrentlyVisible && descriptionTextCurrentlyVisible) {
                holder.binding.compositionListItemDescriptionContainer.setPadding(
                    holder.binding.compositionListItemDescriptionContainer.paddingLeft,
                    holder.binding.compositionListItemDescriptionContainer.paddingTop,
                    holder.binding.compositionListItemDescriptionContainer.paddingRight,
                    resources.getDimensionPixelSize(R.dimen.booklibraryui_composition_item_description_bottom_padding_list)
                )
            } else {
                holder.binding.compositionListItemDescriptionContainer.setPadding(
                    holder.binding.compositionListItemDescriptionContainer.paddingLeft,
                    holder.binding.compositionListItemDescriptionContainer.paddingTop,
                    holder.binding.compositionListItemDescriptionContainer.paddingRight,
                    resources.getDimensionPixelSize(R.dimen.booklibraryui_composition_item_description_bottom_padding)
                )
            }
        }
    }

    /**
     * A null model or a null item list gives an empty list rather than an error.
     */
    override fun getItemCount(): Int {
        return viewModel?.items?.size ?: 0
    }

    /**
     * The view type is the Type enum's ordinal, which onCreateViewHolder turns back into a Type
     * through enumValues, so both rely on the same enum order.
     */
    override fun getItemViewType(position: Int): Int {
        return viewModel?.items?.get(position)?.type?.ordinal ?: -1
    }

    /**
     * Six of the nine types share the composition list item layout and differ only in what
     * onBindViewHolder shows or hides. HEADER, LINK and INLINE_BOOK each inflate their own layout.
     * Every layout is inflated without attaching, so RecyclerView can add it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompositionListViewHolder {
        return when (enumValues<Type>()[viewType]) {
            Type.HEADER -> CompositionListViewHolder.Header(
                BooklibraryuiFeaturedLogoHeaderBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            )

            Type.FEATURE -> CompositionListViewHolder.Item(
                BooklibraryuiCompositionListItemBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            )

            Type.FEATURE_BOOK -> CompositionListViewHolder.Item(
                BooklibraryuiCompositionListItemBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            )

            Type.LIST -> CompositionListViewHolder.Item(
                BooklibraryuiCompositionListItemBinding.inflate(layoutInflater, parent, false)
            )

            // LINK rows reuse the category list item layout and are filled by LinkListItemHelper,
            // not by the composition binding code.
            Type.LINK -> CompositionListViewHolder.Link(
                BooklibraryuiCategoryListItemBinding.inflate(layoutInflater, parent, false)
            )

            Type.TITLE -> CompositionListViewHolder.Item(
                BooklibraryuiCompositionListItemBinding.inflate(layoutInflater, parent, false)
            )

            Type.PODCAST -> CompositionListViewHolder.Item(
                BooklibraryuiCompositionListItemBinding.inflate(layoutInflater, parent, false)
            )

            Type.EXTERNAL_LINK -> CompositionListViewHolder.Item(
                BooklibraryuiCompositionListItemBinding.inflate(layoutInflater, parent, false)
            )

            // INLINE_BOOK rows use the plain book list item layout and are filled by
            // BookListItemHelper.
            Type.INLINE_BOOK -> CompositionListViewHolder.InlineBook(
                BooklibraryuiBookListItemBinding.inflate(layoutInflater, parent, false)
            )
        }
    }

    /**
     * Used by the nested horizontal book lists and by the FEATURE_BOOK tap. It logs the book's
     * guid at debug level before forwarding it to the listener.
     */
    private fun onBookSelected(book: Metadata) {
        Log.debug { book.guid.toString() }
        listener.onBookSelected(book)
    }

    /**
     * Shared setup for every type that uses the composition list item layout. It must run before
     * the type-specific branch in onBindViewHolder, because it hides the feature gradient and sets
     * container backgrounds that the FEATURE branch may then override.
     */
    private fun setBaseItemViewConfigurations(
        binding: BooklibraryuiCompositionListItemBinding,
        item: CompositionViewModel.Item,
        @ColorInt itemColor: Int?,
        position: Int
    ) {
        binding.compositionListItemDescriptionText.text = item.description

        // The book card is looked up by id from the root; the !! means the layout must always
        // contain it.
        val cardView = binding.root.findViewById<View>(R.id.compositionListItemBook)!!

        // The colour path is chosen by whether viewConfiguration exists. The fallback passes the
        // item's own text colour, which may be null.
        viewConfiguration?.let {
            applyColorConfiguration(position, binding, this, item, it)
        } ?: run {
            applyItemColor(
                binding, this, item, cardView, itemColor, item.textColor(binding.root.context)
            )
        }

        // Reset on every bind so a recycled row doesn't keep a gradient from an earlier FEATURE
        // item; the FEATURE branch shows it again when needed.
        binding.booklibraryuiCompositionFeatureGradient.visibility = View.GONE

        // Titles are set last and only touch title views, text and margins, not colours.
        setItemTitleTextAndVisibility(item, binding)
    }

    /**
     * Picks colours by the adapter position, so HEADER and LINK rows also count towards the
     * alternation. Example: positions 0, 2 and 4 get main colours and positions 1 and 3 get
     * alternate colours. The background goes on the root view, unlike applyItemColor, which
     * colours the inner containers.
     */
    private fun applyColorConfiguration(
        position: Int,
        binding: BooklibraryuiCompositionListItemBinding,
        adapter: CompositionListAdapter,
        item: CompositionViewModel.Item,
        viewConfiguration: CompositionViewConfiguration
    ) {
        @ColorInt val textColor = if (position % 2 == 0) {
            viewConfiguration.mainTextColor
        } else {
            viewConfiguration.alternateTextColor
        }

        @ColorInt val backgroundColor = if (position % 2 == 0) {
            viewConfiguration.mainBackgroundColor
        } else {
            viewConfiguration.alternateBackgroundColor
        }

        // Only the root is coloured here, so the inner containers keep whatever background the
        // layout or an earlier bind gave them.
        binding.root.setBackgroundColor(backgroundColor)

        binding.compositionListItemBookListTitle.setTextColor(textColor)
        binding.compositionListItemDescriptionText.setTextColor(textColor)
        binding.compositionListItemTitle.setTextColor(textColor)
        binding.booklibraryuiCompositionListItemBookAuthor.setTextColor(textColor)
        binding.booklibraryuiCompositionListItemBookTitle.setTextColor(textColor)
        binding.compositionListItemTitleSmall.setTextColor(textColor)

        // On this path the nested book list gets no icon tint and the separator follows
        // showListSeparator.
        adapter.setListItemTitleSeparatorVisibility(item, binding)
        adapter.setBookListVisibility(item, binding, null)
    }

    /**
     * Handles three colour cases: both colours present uses textColor on all six text views; only
     * itemColor present falls back to the colour provider's per-view colours, each of which must
     * be non-null; no itemColor uses one default colour for all. The background is itemColor or
     * the main background colour.
     */
    private fun applyItemColor(
        binding: BooklibraryuiCompositionListItemBinding,
        adapter: CompositionListAdapter,
        item: CompositionViewModel.Item,
        cardView: View,
        itemColor: Int?,
        textColor: Int?
    ) {
        // Example: itemColor = red and textColor = null takes the provider branch; itemColor =
        // null always takes the default-colour branch, whatever textColor is.
        if (itemColor == null || textColor == null) {
            // Reached when textColor is null but itemColor is set, so the colour provider must
            // supply every one of these values or the !! throws.
            if (itemColor != null) {
                binding.compositionListItemBookListTitle.setTextColor(adapter.colorProvider.compositionItemTitleColor!!)
                binding.compositionListItemDescriptionText.setTextColor(adapter.colorProvider.compositionItemDescriptionColor!!)
                binding.compositionListItemTitle.setTextColor(adapter.colorProvider.compositionItemTitleColor!!)
                binding.booklibraryuiCompositionListItemBookAuthor.setTextColor(adapter.colorProvider.compositionItemBookAuthorColor!!)
                binding.booklibraryuiCompositionListItemBookTitle.setTextColor(adapter.colorProvider.compositionItemBookTitleColor!!)
                binding.compositionListItemTitleSmall.setTextColor(adapter.colorProvider.compositionItemTitleSmallColor!!)
            } else {
                // Reached whenever itemColor is null; this includes textColor being set with no
                // itemColor, and in that case textColor is ignored here.
                val defaultColor = adapter.colorProvider.compositionItemDefaultTextColor
                binding.compositionListItemBookListTitle.setTextColor(defaultColor)
                binding.compositionListItemDescriptionText.setTextColor(defaultColor)
                binding.compositionListItemTitle.setTextColor(defaultColor)
                binding.booklibraryuiCompositionListItemBookAuthor.setTextColor(defaultColor)
                binding.booklibraryuiCompositionListItemBookTitle.setTextColor(defaultColor)
                binding.compositionListItemTitleSmall.setTextColor(defaultColor)
            }
        } else {
            binding.compositionListItemBookListTitle.setTextColor(textColor)
            binding.compositionListItemDescriptionText.setTextColor(textColor)
            binding.compositionListItemTitle.setTextColor(textColor)
            binding.booklibraryuiCompositionListItemBookAuthor.setTextColor(textColor)
            binding.booklibraryuiCompositionListItemBookTitle.setTextColor(textColor)
            binding.compositionListItemTitleSmall.setTextColor(textColor)
        }

        // The same colour goes on the top container, the title container and the list, so the row
        // reads as one block; the FEATURE gradient branch later makes these transparent.
        @ColorInt val backgroundColor = itemColor ?: adapter.colorProvider.mainBackgroundColor
        binding.compositionListItemTopContainer.setBackgroundColor(backgroundColor)
        binding.compositionListItemBookListTitleContainer.setBackgroundColor(backgroundColor)
        binding.compositionListItemBookList.setBackgroundColor(backgroundColor)

        // This path never shows the separator, whatever showListSeparator says.
        binding.compositionListItemTitleSeparator.visibility = View.GONE

        // When the flag is off, the icons keep their layout tint and the nested list gets a null
        // tint.
        if (adapter.useTextColorForBookItemIcons) {
            // A missing item text colour falls back to the small icon tint, so the icons always
            // get a concrete colour.
            @ColorInt val desiredIconTint = textColor ?: adapter.colorProvider.smallIconTint

            // All four button views must exist in the card, or the !! lookups throw.
            fun setIconColor(itemView: View, @ColorInt color: Int) {
                itemView.findViewById<ImageView>(R.id.bookListReadButton)!!.setTintColorFromInt(color)
                itemView.findViewById<ImageView>(R.id.bookListReadDiskButton)!!
                    .setTintColorFromInt(color)
                itemView.findViewById<ImageView>(R.id.bookListListenButton)!!.setTintColorFromInt(color)
                itemView.findViewById<ImageView>(R.id.bookListListenDiskButton)!!
                    .setTintColorFromInt(color)
            }

            // Only the featured book card inside this row is tinted here; the books in the nested
            // list get the same colour through the list adapter below.
            setIconColor(cardView, desiredIconTint)

            // The same tint goes to the nested list adapter as iconAndTextColor.
            adapter.setBookListVisibility(item, binding, desiredIconTint)
        } else {
            adapter.setBookListVisibility(item, binding, null)
        }
    }

    /**
     * Shows a horizontal nested list for every non-PODCAST item with a bookList; otherwise hides
     * it. PODCAST items still carry a bookList, but it only feeds their episode count and the ids
     * sent on tap.
     */
    private fun setBookListVisibility(
        item: CompositionViewModel.Item,
        binding: BooklibraryuiCompositionListItemBinding,
        color: Int?
    ) {
        // An empty, non-null bookList still shows the list view, just with no books in it.
        if (item.type != Type.PODCAST && item.bookList != null) {
            binding.compositionListItemBookList.visibility = View.VISIBLE
            // A new adapter and width calculator are built on every bind, so nothing from an
            // earlier item carries over to a recycled row. Taps on nested books go through
            // onBookSelected above.
            val bookListAdapter = BookListAdapter(
                layoutInflater,
                BookListItemWidthCalculator(
                    binding.compositionListItemBookList,
                    BookListAdapter.ListType.HORIZONTAL
                ),
                deleteDelegate = null,
                layoutInflater.context.resources.getBoolean(R.bool.booklibraryui_use_horizontal_book_list_unified_cover_container_height),
                iconAndTextColor = color,
                selectionListener = ::onBookSelected
            )
            // The null check in the condition above covers this !!.
            bookListAdapter.setBooks(item.bookList!!)
            // The layout manager is also replaced on every bind, so the nested list's scroll
            // position is not kept between binds.
            binding.compositionListItemBookList.layoutManager =
                LinearLayoutManager(layoutInflater.context, LinearLayoutManager.HORIZONTAL, false)
            binding.compositionListItemBookList.adapter = bookListAdapter
        } else {
            binding.compositionListItemBookList.visibility = View.GONE
        }
    }

    /**
     * LIST rows put their heading in the book-list title container; every other type uses the main
     * title, plus the small title when the item has both titles. The top margin of the main title
     * is changed in place through its LinearLayout params.
     */
    private fun setItemTitleTextAndVisibility(
        item: CompositionViewModel.Item,
        binding: BooklibraryuiCompositionListItemBinding
    ) {
        // The cast needs the title's parent to be a LinearLayout.
        val params = (binding.compositionListItemTitle.layoutParams as LinearLayout.LayoutParams)
        val context: Context = binding.root.context

        fun setTopMargin(topMargin: Int) {
            params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin)
        }

        // For LIST the heading text prefers a non-blank title and falls back to bookListTitle, but
        // the container's visibility follows bookListTitle alone: an item with a title and a blank
        // bookListTitle gets a hidden heading.
        if (item.type == Type.LIST) {
            binding.compositionListItemTitle.visibility = View.GONE
            binding.compositionListItemBookListTitle.text =
                item.title.ifNotNullOrBlank() ?: item.bookListTitle
            binding.compositionListItemBookListTitleContainer.visibility =
                visibilityForString(item.bookListTitle)
            // getDimension returns a float and toInt truncates it; for example 16.75 px becomes
            // 16.
            setTopMargin(
                context.resources?.getDimension(R.dimen.booklibraryui_composition_item_title_top_margin)
                    ?.toInt() ?: 0
            )
        } else {
            // Titles show unless a viewConfiguration explicitly turns them off; without a
            // configuration the check is true.
            val showTitles = viewConfiguration?.shouldShowItemTitleAndBookListTitle != false
            // In the two-title layout the item title moves to the small view and the book-list
            // title takes the large view with no top margin, since the small title sits above it.
            if (item.hasBothTitles && showTitles) {
                binding.compositionListItemTitleSmall.text = item.title
                binding.compositionListItemTitleSmall.visibility = visibilityForString(item.title)
                binding.compositionListItemTitle.text = item.bookListTitle
                binding.compositionListItemTitle.visibility =
                    visibilityForString(item.bookListTitle)
                setTopMargin(0)
            } else {
                // Single-title layout: the small title is hidden and a blank title hides the large
                // one too.
                binding.compositionListItemTitleSmall.visibility = View.GONE
                binding.compositionListItemTitle.text = item.title
                binding.compositionListItemTitle.visibility = visibilityForString(item.title)
                setTopMargin(
                    context.resources?.getDimension(R.dimen.booklibraryui_composition_item_title_top_margin)
                        ?.toInt() ?: 0
                )
            }
            // Non-LIST rows never show the book-list title container.
            binding.compositionListItemBookListTitleContainer.visibility = View.GONE
        }
    }

    /**
     * Called only from the viewConfiguration colour path; the item-colour path hides the separator
     * itself.
     */
    private fun setListItemTitleSeparatorVisibility(
        item: CompositionViewModel.Item,
        binding: BooklibraryuiCompositionListItemBinding
    ) {
        binding.compositionListItemTitleSeparator.visibility =
            if (showListSeparator && item.type != Type.PODCAST) View.VISIBLE else View.GONE
    }

    /**
     * Null, empty and whitespace-only strings all map to GONE, so blank titles take up no space.
     */
    private fun visibilityForString(string: String?): Int {
        return if (string.isNullOrBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Binding has three stages in a fixed order: the shared setup for composition-layout types,
     * the type-specific branch, then the padding fix-up. A missing item, cover info provider or
     * image loader skips all three, leaving the holder as it was.
     */
    override fun onBindViewHolder(holder: CompositionListViewHolder, position: Int) {
        val item = viewModel?.items?.get(position) ?: return
        val coverInfoProvider = coverInfoProvider ?: return
        val coverImageLoader = coverImageLoading ?: return

        val context: Context = layoutInflater.context
        val resources: Resources = context.resources

        // Item colours are used only when no viewConfiguration exists; with a configuration
        // itemColor stays null, which also keeps the FEATURE gradient off.
        val itemColor: Int? = if (viewConfiguration == null) {
            item.color(context)
        } else {
            null
        }

        // The cast is valid because onCreateViewHolder creates Item holders for exactly these six
        // types.
        when (item.type) {
            Type.FEATURE, Type.FEATURE_BOOK, Type.PODCAST, Type.EXTERNAL_LINK, Type.LIST, Type.TITLE ->
                setBaseItemViewConfigurations(
                    (holder as CompositionListViewHolder.Item).binding,
                    item,
                    itemColor,
                    position
                )

            else -> {}
        }

        // Each branch sets or clears the visibility and click handler of the views it uses,
        // because holders are recycled across items of the same view type.
        when (item.type) {
            Type.HEADER -> {
                val header = holder as CompositionListViewHolder.Header
                featuredHeaderViewUpdater?.updateView(header.binding.root)

            }

            // Only the first row of an inline link run, where inlineListPosition is 0, gets true
            // as the first flag.
            Type.LINK -> {
                val link = holder as CompositionListViewHolder.Link

                // A null title becomes an empty string, so the helper always gets a non-null
                // title.
                val title = item.title ?: ""
                val listTitle = item.bookListTitle.orEmpty()
                val categoryTitle = item.title.orEmpty()

                linkListItemHelper.updateView(
                    context,
                    link.binding,
                    item.inlineListPosition == 0,
                    true,
                    true,
                    false,
                    title,
                    item.linkIcon,
                ) {
                    // Sends bookListTitle as the composition title and the item title as the
                    // book-list title, both defaulted to empty strings.
                    listener.onBookListSelected(listTitle, categoryTitle)
                }

            }

            // A feature shows a wide image with its description instead of a book card; the extra
            // info line is hidden.
            Type.FEATURE -> {
                val itemHolder = (holder as CompositionListViewHolder.Item)
                val cardView = itemHolder.binding.root.findViewById<View>(R.id.compositionListItemBook)!!

                itemHolder.binding.compositionListItemDescriptionContainer.visibility = View.VISIBLE
                cardView.visibility = View.GONE
                itemHolder.binding.compositionListItemCoverWrapper.visibility = View.VISIBLE
                itemHolder.binding.compositionListItemExtraInfo.visibility = View.GONE

                // The URL is scaled to the cover width with scale 1.
                val imageUrl = ScaledImageUrlProvider.scaledImageUrl(
                    item.imageUrl.toString(),
                    coverImageWidth,
                    0,
                    scale = 1
                )

                // Both branches set radius and height so nothing carries over from an earlier
                // bind. Example: a cover width of 120 px gives a radius of 60 and a height of 120,
                // which makes a circle.
                if (isFeatureImageRound) {
                    itemHolder.binding.compositionListItemCoverWrapper.radius =
                        coverImageWidth / 2f
                    itemHolder.binding.compositionListItemCoverWrapper.layoutParams.height =
                        coverImageWidth
                } else {
                    itemHolder.binding.compositionListItemCoverWrapper.radius = 0f
                    itemHolder.binding.compositionListItemCoverWrapper.layoutParams.height =
                        ViewGroup.LayoutParams.WRAP_CONTENT
                }

                // The image loads into the cover view at the same width that was used for the URL.
                coverImageLoader.loadImage(
                    url = imageUrl,
                    coverImageWidth,
                    view = itemHolder.binding.compositionListItemCover
                )

                // Features are not tappable; the root's old listener from a recycled row is
                // removed.
                itemHolder.binding.root.setOnClickListener(null)

                // The gradient needs the resource flag and an item colour, so it never shows when
                // a viewConfiguration is set or the item has no colour.
                if (showGradientForFeatureItem && itemColor != null) {
                    itemHolder.binding.compositionListItemTopContainer.setBackgroundColor(Color.TRANSPARENT)
                    itemHolder.binding.compositionListItemBookListTitleContainer.setBackgroundColor(Color.TRANSPARENT)
                    itemHolder.binding.compositionListItemBookList.setBackgroundColor(Color.TRANSPARENT)

                    itemHolder.binding.booklibraryuiCompositionFeatureGradient.visibility = View.VISIBLE

                    // mutate keeps the colour change on this instance instead of the drawable
                    // state shared by other users of the provider's drawable.
                    val gradientBackground =
                        DrawableProvider.compositionListFeatureItemGradient.mutate()
                    // Fades from the item colour into the main background colour
                    val colors = intArrayOf(
                        0,
                        0,
                    )
                    // Both slots are overwritten, so the zero placeholders never reach the
                    // drawable; the first colour is the item's colour and the second is the main
                    // background colour.
                    colors[0] = itemColor
                    colors[1] = colorProvider.mainBackgroundColor
                    (gradientBackground as GradientDrawable).setColors(colors)

                    itemHolder.binding.booklibraryuiCompositionFeatureGradient.background =
                        gradientBackground
                }
            }

            // A featured book shows its card with the cover, title and author; tapping the top
            // container opens the book, while the root itself is not tappable.
            Type.FEATURE_BOOK -> {
                val itemHolder = (holder as CompositionListViewHolder.Item)
                val cardView = itemHolder.binding.root.findViewById<View>(R.id.compositionListItemBook)!!

                itemHolder.binding.compositionListItemDescriptionContainer.visibility = View.VISIBLE
                cardView.visibility = View.VISIBLE
                itemHolder.binding.compositionListItemCoverWrapper.visibility = View.GONE
                itemHolder.binding.compositionListItemExtraInfo.visibility = View.GONE

                // FEATURE_BOOK items must carry a book or this !! throws.
                val book: Metadata = item.book!!

                // The listener goes on the top container rather than the root; the root's listener
                // is cleared further down.
                itemHolder.binding.compositionListItemTopContainer.setOnClickListener {
                    onBookSelected(book)
                }

                // The card is fixed to the cover width and made non-clickable so taps reach the
                // container listener; its own title container is hidden because the row shows
                // title and author separately.
                val cardViewParams = cardView.layoutParams
                cardViewParams.width = coverImageWidth
                cardView.isClickable = false
                val titleContainer = cardView.findViewById<View>(R.id.bookListTitleContainer)!!
                val cover = cardView.findViewById<ImageView>(R.id.bookListItemCover)!!
                titleContainer.visibility = View.GONE

                // Cover info supplies the URL and the natural size used to scale the cover.
                val coverInfo = coverInfoProvider.coverInfoForMetadata(book)

                cover.layoutParams.width = coverImageWidth
                // The height keeps the cover's aspect ratio at the fixed width. Example: a 300 x
                // 450 cover with a width of 120 gives a scale of 0.4 and a height of 180.
                val scaleFactor = coverImageWidth / coverInfo.width.toFloat()
                cover.layoutParams.height = (coverInfo.height * scaleFactor).toInt()
                itemHolder.binding.booklibraryuiCompositionListItemBookTitle.visibility = View.VISIBLE
                itemHolder.binding.booklibraryuiCompositionListItemBookTitle.text = book.title
                itemHolder.binding.booklibraryuiCompositionListItemBookAuthor.visibility = View.VISIBLE
                itemHolder.binding.booklibraryuiCompositionListItemBookAuthor.text =
                    book.authorOrArtist

                coverImageLoader.loadCover(
                    coverInfo.url,
                    cover,
                    cover.layoutParams.width,
                    cover.layoutParams.height
                )

                // The blurred backdrop is loaded at the cover's size, and the gradient drawable is
                // set together with it; when disabled both are hidden and the background is
                // cleared so recycled rows don't show them.
                if (blurredCoverEnabled) {
                    coverImageLoader.loadBlurredCover(
                        context = context,
                        coverInfo.url,
                        itemHolder.binding.compositionBlurredCover,
                        cover.layoutParams.width,
                        cover.layoutParams.height
                    )
                    itemHolder.binding.compositionBlurredCover.visibility = View.VISIBLE

                    itemHolder.binding.compositionCoverGradient.visibility = View.VISIBLE
                    itemHolder.binding.compositionCoverGradient.background =
                        DrawableProvider.detailCoverBackgroundGradient
                } else {
                    itemHolder.binding.compositionBlurredCover.visibility = View.GONE

                    itemHolder.binding.compositionCoverGradient.visibility = View.GONE
                    itemHolder.binding.compositionCoverGradient.background = null
                }

                // Library entries for this book drive the read and listen button states set next.
                val listEntries = existingLibraryEntries(
                    bookLibrary = bookLibrary.get(),
                    item.book!!,
                )

                // showBookIcons is passed through to the button-state helper.
                setBookListItemButtonStates(
                    item.book!!,
                    listEntries,
                    itemHolder.binding.root,
                    showBookIcons
                )

                // Clears any root listener left by a PODCAST or EXTERNAL_LINK item bound to this
                // holder earlier.
                itemHolder.binding.root.setOnClickListener(null)

                // The rating container, label and icon are looked up inside the card and must all
                // exist.
                RatingViewHelper.setImagesAndResourcesIfNeeded(
                    ratingsProvider,
                    item.book!!,
                    RatingViewHelper.Type.COMPOSITION,
                    cardView.findViewById(R.id.booklibraryuiBookListItemRatingContainer)!!,
                    cardView.findViewById(R.id.booklibraryuiBookListItemRatingLabel)!!,
                    cardView.findViewById(R.id.booklibraryuiBookListItemRatingIcon)!!
                )
            }

            // An INLINE_BOOK item without a book returns here, which skips adjustLayoutsAfterBind;
            // that only changes Item holders, so nothing is missed.
            Type.INLINE_BOOK -> {
                val inlineBook = holder as CompositionListViewHolder.InlineBook
                val book = item.book ?: return
                bookListItemHelper.updateView(inlineBook.binding, book)
            }

            // A podcast shows its image, description and an episode count taken from the size of
            // its bookList.
            Type.PODCAST -> {
                val itemHolder = (holder as CompositionListViewHolder.Item)
                val cardView = itemHolder.binding.root.findViewById<View>(R.id.compositionListItemBook)!!

                itemHolder.binding.compositionListItemDescriptionContainer.visibility = View.VISIBLE
                cardView.visibility = View.GONE
                itemHolder.binding.compositionListItemCoverWrapper.visibility = View.VISIBLE

                // A missing list counts as zero episodes.
                val count = item.bookList?.size ?: 0

                // Example: 3 episodes selects the plural form for 3 and fills in the number; zero
                // hides the line instead of showing a zero count.
                if (count > 0) {
                    itemHolder.binding.compositionListItemExtraInfo.visibility = View.VISIBLE
                    itemHolder.binding.compositionListItemExtraInfo.text = resources
                        .getQuantityString(R.plurals.booklibraryui_podcast_episode_count, count, count)

                } else {
                    itemHolder.binding.compositionListItemExtraInfo.visibility = View.GONE
                }

                // Uses the same image scaling and loading as FEATURE, but keeps whatever corner
                // radius and height the wrapper already has.
                val imageUrl = ScaledImageUrlProvider.scaledImageUrl(
                    item.imageUrl.toString(), coverImageWidth, 0,
                    scale = 1
                )

                coverImageLoader.loadImage(
                    url = imageUrl,
                    coverImageWidth,
                    view = itemHolder.binding.compositionListItemCover
                )

                // The item is captured in the closure, so a tap always refers to the item bound at
                // that moment.
                itemHolder.binding.root.setOnClickListener {
                    // A podcast without a title ignores taps.
                    val podcastTitle = item.title ?: return@setOnClickListener
                    listener.onPodcastSelected(
                        podcastTitle,
                        item.bookList?.map { it.guid },
                        item.podcastId
                    )
                }
            }

            // An external link shows its image and a link caption and opens the URL in the row's
            // context on tap.
            Type.EXTERNAL_LINK -> {
                val itemHolder = (holder as CompositionListViewHolder.Item)
                val cardView = itemHolder.binding.root.findViewById<View>(R.id.compositionListItemBook)!!

                itemHolder.binding.compositionListItemDescriptionContainer.visibility = View.VISIBLE
                cardView.visibility = View.GONE
                itemHolder.binding.compositionListItemCoverWrapper.visibility = View.VISIBLE
                // The caption is always visible, falling back to a string resource when linkText
                // is null or blank.
                itemHolder.binding.compositionListItemExtraInfo.visibility = View.VISIBLE

                val imageUrl =
                    ScaledImageUrlProvider.scaledImageUrl(
                        item.imageUrl.toString(),
                        coverImageWidth,
                        0,
                        scale = 1
                    )

                // The wrapper is forced square-cornered with wrap-content height, undoing a round
                // setting left from a FEATURE bind.
                itemHolder.binding.compositionListItemCoverWrapper.radius = 0f
                itemHolder.binding.compositionListItemCoverWrapper.layoutParams.height =
                    ViewGroup.LayoutParams.WRAP_CONTENT

                coverImageLoader.loadImage(
                    url = imageUrl,
                    coverImageWidth,
                    view = itemHolder.binding.compositionListItemCover
                )

                // A null linkUrl makes the tap do nothing.
                itemHolder.binding.root.setOnClickListener {
                    item.linkUrl?.let { linkUrl ->
                        CommonIntentLauncher.openUrl(linkUrl, context)
                    }
                }

                itemHolder.binding.compositionListItemExtraInfo.text =
                    item.linkText.ifNotNullOrBlank()
                        ?: resources.getString(R.string.booklibraryui_composition_link_fallback)
            }

            else -> {
                // Covers the remaining types, LIST and TITLE, since HEADER, LINK and INLINE_BOOK
                // have their own branches; these rows show only titles and the nested list and
                // don't react to taps.
                val itemHolder = (holder as CompositionListViewHolder.Item)
                itemHolder.binding.compositionListItemDescriptionContainer.visibility = View.GONE
                itemHolder.binding.compositionListItemExtraInfo.visibility = View.GONE
                itemHolder.binding.root.setOnClickListener(null)
            }
        }

        // Must come last so it reads the description and list visibility chosen by the branches
        // above.
        adjustLayoutsAfterBind(holder, context.resources)
    }

    /**
     * Runs after every property initializer above, including the helpers, none of which read the
     * cover size during construction.
     */
    init {
        coverImageWidth = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_width_small)
        coverImageHeight = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_height_small)
    }
}
