package fi.selbenix.maggio.library.n4k

import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.news.savedarticles.BookmarkActionSource
import fi.selbenix.maggio.library.news.savedarticles.SavedArticlesService
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

/**
 * The membership sets of a section front backed by the app's services: saved articles come from
 * (and toggle through) the saved articles service, when the appconfig names one; unread articles
 * are the streak-countable ones that the streak service has not seen read. Other sets, such as the selected tab, live in memory.
 */
class News4000StandaloneMembershipStore(
    private val savedArticlesService: SavedArticlesService?,
    private val readArticles: StateFlow<Set<String>?>?,
    private val nonCountableArticles: StateFlow<Set<String>>?,
) : News4000MembershipStore {
    private val inMemory = News4000InMemoryMembershipStore()

    private val savedArticlesChanged: Flow<Unit> = callbackFlow {
        // The subject hands a new subscriber its current value first: that is no change.
        val articles = savedArticlesService?.articles
        var replayed = articles?.hasValue == true
        val subscription = articles?.subscribeBy(onNext = {
            if (replayed) replayed = false else trySend(Unit)
        })
        awaitClose { subscription?.dispose() }
    }

    private val changed: Flow<Unit> = merge(
        inMemory.membershipChanged,
        savedArticlesChanged,
        // A state flow's current value is no change either.
        *listOfNotNull(readArticles, nonCountableArticles).map { flow -> flow.drop(1).map { } }.toTypedArray(),
    )

    override fun getMembershipChanged(): Flow<Unit> = changed

    override fun contains(set: String, value: String): Boolean = when (set) {
        News4000MembershipSet.SAVED_ARTICLES -> savedArticlesService?.articles?.value?.contains(value) == true
        // Without the streak's read list (signed out, or not loaded yet) nothing counts as unread.
        News4000MembershipSet.UNREAD_ARTICLES -> {
            val read = readArticles?.value
            read != null && value !in read && nonCountableArticles?.value?.contains(value) != true
        }
        else -> inMemory.contains(set, value)
    }

    override fun toggleMembership(set: String, value: String) {
        when (set) {
            News4000MembershipSet.SAVED_ARTICLES ->
                savedArticlesService?.toggleArticle(value, BookmarkActionSource.SectionFront)
            else -> inMemory.toggleMembership(set, value)
        }
    }
}
