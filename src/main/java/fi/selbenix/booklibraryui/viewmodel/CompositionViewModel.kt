/*
 * Flattens a composition model into an ordered list of display items, each tagged with a Type that
 * decides how it is shown. fromComposition walks the members in order. Inline members become a
 * title plus one item per book, and recommendation members become one item per recommendation
 * list. Every other member goes through itemFromMember. Each Item fixes its Type once, when it is
 * built, from which fields are set, and picks light or dark colors on each call from the context.
 */
package fi.selbenix.booklibraryui.viewmodel

import android.content.Context
import fi.selbenix.booklibraryui.feed.CompositionDescription
import fi.selbenix.booklibraryui.feed.CompositionMember
import fi.selbenix.booklibraryui.feed.CompositionModel
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import fi.selbenix.common.utils.isDarkModeEnabled
import java.net.URL

data class CompositionViewModel(
    val composition: CompositionDescription,
    val items: List<Item>
) {
    data class Item(
        val title: String? = null,
        val bookListTitle: String? = null,
        val description: String? = null,
        val imageUrl: URL? = null,
        val color: Int? = null,
        val textColor: Int? = null,
        val darkModeColor: Int? = null,
        val darkModeTextColor: Int? = null,
        val bookList: List<Metadata>? = null,
        val book: Metadata? = null,
        val style: CompositionMember.Style? = null,
        val linkIcon: String? = null,
        val inlineListPosition: Int? = null,
        private val isPodcastItemEnabled: Boolean? = null,
        private val isHeader: Boolean? = null,
        val podcastId: Guid? = null,
        val linkUrl: String? = null,
        val linkText: String? = null,
        /** A live audio stream that the item plays, with the URL of what is playing on it now. */
        val streamUrl: String? = null,
        val nowPlayingUrl: String? = null,
    ) {
        /**
         * False for a null or empty list. It must stay declared above type: Kotlin runs property
         * initializers in order, so computeType would otherwise read it as still false.
         */
        private val allEntriesArePodcasts = bookList?.isNotEmpty() == true && bookList.all { it.isPodcast }
        val type: Type = computeType()
        /**
         * Both titles must be non-blank and different, so "A" and "A" gives false.
         */
        val hasBothTitles = title.isNullOrBlank().not() && bookListTitle.isNullOrBlank().not() && title != bookListTitle

        /**
         * The checks are ordered, so the first match wins and style overrides everything. For
         * example, Item(book = b, style = INLINE) with no title gives INLINE_BOOK, not
         * FEATURE_BOOK.
         */
        private fun computeType(): Type {
            return if (style != null) {
                when (style) {
                    CompositionMember.Style.HORIZONTAL -> Type.LIST
                    CompositionMember.Style.LINK -> if (bookListTitle.isNullOrBlank()) Type.TITLE else Type.LINK
                    CompositionMember.Style.INLINE -> if (title.isNullOrBlank()) Type.INLINE_BOOK else Type.TITLE
                }
            } else if (book != null) {
                Type.FEATURE_BOOK
            } else if (isPodcastItemEnabled == true && allEntriesArePodcasts || podcastId != null) {
                Type.PODCAST
            } else if (linkUrl.isNullOrBlank().not()) {
                Type.EXTERNAL_LINK
            } else if (description.isNullOrBlank().not() || imageUrl != null) {
                Type.FEATURE
            } else if (isHeader == true) {
                Type.HEADER
            } else {
                // Reached by recommendation items, which set only bookListTitle and bookList.
                Type.LIST
            }
        }

        enum class Type {
            FEATURE_BOOK,
            FEATURE,
            PODCAST,
            LIST,
            LINK,
            TITLE,
            INLINE_BOOK,
            HEADER,
            EXTERNAL_LINK
        }

        /**
         * Returns darkModeColor only when dark mode is on and allowed, even if that value is null.
         * It never falls back to the light color.
         */
        fun color(context: Context) = if (isDarkModeEnabled(context) && CompositionViewModelKt.allowDarkMode(context)) darkModeColor else color

        fun textColor(context: Context) = if (isDarkModeEnabled(context) && CompositionViewModelKt.allowDarkMode(context)) darkModeTextColor else textColor
    }

    companion object {
        /**
         * Passes no recommendations, so recommendation members add no items.
         */
        fun fromComposition(model: CompositionModel, isPodcastItemEnabled: Boolean, isInlinePodcastEnabled: Boolean) =
            fromComposition(model, null, isPodcastItemEnabled, isInlinePodcastEnabled)

        fun fromComposition(
            model: CompositionModel,
            recommendationsWithMetadata: Map<CompositionMember, List<RecommendationsWithMetadata>>?,
            isPodcastItemEnabled: Boolean,
            isInlinePodcastEnabled: Boolean
        ): CompositionViewModel {
            val items = mutableListOf<Item>()

            if (isInlinePodcastEnabled) {
                // An item with only isHeader set falls through every earlier check in computeType
                // and becomes HEADER.
                items.add(Item(isHeader = true))
            }

            // Position counter shared by inline books and consecutive link members
            var position = 0

            for (member in model.composition.members) {
                if (member.style == CompositionMember.Style.INLINE) {
                    // A member whose list cannot be resolved adds nothing and leaves position
                    // unchanged.
                    val books = model.bookListBooks(member.bookListName) ?: continue
                    items.add(Item(title = member.title, style = member.style))
                    books.forEachIndexed { index, book ->
                        items.add(Item(book = book, style = member.style, inlineListPosition = index))
                    }
                    // After 3 inline books, the next two link members get positions 3 and 4.
                    position = books.size
                } else if (member.style == CompositionMember.Style.LINK) {
                    if (member.bookListName.isNullOrBlank()) {
                        // A link without a list name becomes TITLE, since computeType sees a blank
                        // bookListTitle.
                        items.add(Item(title = member.title, style = member.style))
                        position = 0
                    } else {
                        items.add(
                            Item(
                                title = member.title,
                                bookListTitle = member.bookListName,
                                bookList = model.bookListBooks(member.bookListName),
                                style = member.style,
                                inlineListPosition = position
                            )
                        )
                        position++
                    }
                } else if (member.hasRecommendations) {
                    // A null map or an absent member yields an empty list, so the member adds no
                    // items.
                    val list = recommendationsWithMetadata?.get(member)
                    val recommendationItems = list?.map {
                        Item(
                            bookListTitle = it.title,
                            bookList = it.items
                        )
                    } ?: emptyList()
                    items.addAll(recommendationItems)
                    position = 0
                } else {
                    items.add(
                        CompositionViewModelKt.itemFromMember(
                            model,
                            member,
                            model.bookListBooks(member.bookListName),
                            isPodcastItemEnabled
                        ) ?: continue
                    )
                    position = 0
                }
            }

            // The mutable list is handed over typed as a read-only List.
            return CompositionViewModel(
                composition = model.composition,
                items = items
            )
        }
    }
}
