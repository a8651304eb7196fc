/*
 * Models a list of swiper entries, each either an article with its top section name or a named
 * slot ad, that callers read, remove by index and report as shown; Event values describe index
 * changes to such a list.
 */
package fi.selbenix.maggio.library.news

interface NewsArticleFragmentArticles {
    val entries: List<SwiperEntry>

    fun tabIdForArticle(article: NewsArticleFeedArticle): String?

    fun removeEntry(index: Int)

    fun didShowEntryAt(index: Int)

    sealed class SwiperEntry {
        data class Article(val article: NewsArticleIdentification, val topSectionName: String) : SwiperEntry()
        data class SlotAd(val slotName: String) : SwiperEntry()
    }

    sealed class Event {
        data class EntryRemoved(val index: Int) : Event()
        data class EntriesAdded(val indexes: IntRange) : Event()
        object StateUpdated : Event()
    }
}
