package fi.selbenix.editions.reader.reflow

import fi.selbenix.editions.reader.editions.EditionsAd
import fi.selbenix.editions.reader.editions.Page
import fi.selbenix.editions.reader.editions.ads.EditionsDynamicAdProviderInterface
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The items of an issue-wide reflow pager with the dynamic ads placed between the stories:
 * each story the reader settles on for the first time asks the provider for a flight, which is
 * placed right after that story, unless the story is the last one, is already followed by an ad, or
 * ends on a page with noAdsAfter. Turning ads off takes the placed ads out.
 */
internal class EditionsReflowDynamicAdsUpdater(
    private val store: EditionsReflowStore,
    private val pages: List<Page>,
    private val dynamicAdProvider: EditionsDynamicAdProviderInterface,
    private var adsEnabled: Boolean,
) {
    private val mutableItems = MutableStateFlow(
        store.orderedArticles.map { EditionsReflowSwiperItem(UUID.randomUUID(), EditionsReflowSwiperItem.Content.Story(it)) },
    )
    val items: StateFlow<List<EditionsReflowSwiperItem>> = mutableItems.asStateFlow()
    val currentItems: List<EditionsReflowSwiperItem> get() = mutableItems.value

    private val counted = HashSet<UUID>()
    private var stopped = false

    fun setAdsEnabled(enabled: Boolean) {
        adsEnabled = enabled
        if (!enabled) mutableItems.value = mutableItems.value.filter { it.content !is EditionsReflowSwiperItem.Content.Ad }
    }

    fun handleNavigation(id: UUID) {
        if (stopped || !adsEnabled || !counted.add(id)) return
        val items = mutableItems.value
        val index = items.indexOfFirst { it.id == id }
        val story = items.getOrNull(index)?.content as? EditionsReflowSwiperItem.Content.Story ?: return
        val next = items.getOrNull(index + 1) ?: return
        if (next.content is EditionsReflowSwiperItem.Content.Ad || noAdsAfter(story.meta)) return
        val flight = dynamicAdProvider.nextFlight() ?: return
        val ad = EditionsReflowSwiperItem(UUID.randomUUID(), EditionsReflowSwiperItem.Content.Ad(EditionsAd.Dynamic(flight)))
        mutableItems.value = items.toMutableList().apply { add(index + 1, ad) }
    }

    fun stop() {
        stopped = true
    }

    /** Whether the story's last page forbids an ad after it. */
    private fun noAdsAfter(meta: EditionsReflowArticleMeta): Boolean {
        val pageId = meta.pages.lastOrNull()?.let(store::pageId) ?: return false
        return pages.firstOrNull { it.id == pageId }?.noAdsAfter == true
    }
}
