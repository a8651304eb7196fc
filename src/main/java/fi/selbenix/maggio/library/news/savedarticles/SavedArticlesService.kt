package fi.selbenix.maggio.library.news.savedarticles

import android.widget.Toast
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event as AnalyticsEvent
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.bookshelflist.ListApiService.Event
import fi.selbenix.maggio.library.bookshelflist.Failure
import fi.selbenix.maggio.library.bookshelflist.ListApiService
import fi.selbenix.maggio.library.bookshelflist.Operation
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.ForegroundToastPoster
import fi.selbenix.maggio.library.util.StringProvider
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.BehaviorSubject
import fi.selbenix.rxjava.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject

/**
 * Bookmarks articles through the list service and republishes its state as a set of article ids.
 */
public class SavedArticlesService(
    private val articleReader: SavedArticlesArticleReader?,
    private val listService: ListApiService,
    private val toastPoster: ForegroundToastPoster,
    private val disposeBag: CompositeDisposable,
    private val stringProvider: StringProvider
) {
    /**
     * Late subscribers get the latest set. The value stays null until the first state update
     * arrives.
     */
    private val statePublisher = BehaviorSubject.create<Set<String>>()
    public val articles: CurrentValueObservable<Set<String>> = CurrentValueObservable(statePublisher)

    private val loginRequiredPublisher = PublishSubject.create<Unit>()
    public val loginRequired: Observable<Unit> = loginRequiredPublisher

    private val articleReadMutex = Mutex()
    private val articleReadScope = CoroutineScope(CoroutineContexts.cpu)

    init {
        listService.events.subscribeBy(
            onNext = { event ->
                when (event) {
                    is Event.StateUpdate -> {
                        // Duplicate item ids collapse into one entry.
                        val currentArticles = event.new.getComputedItems().map { it.id }.toSet()
                        statePublisher.onNext(currentArticles)
                    }
                    is Event.OperationSucceeded -> Unit
                    is Event.ServiceFailure -> {
                        val failure = event.failure
                        // Authentication failures raise loginRequired instead of showing a toast.
                        if (failure is Failure.AuthenticationRequired) {
                            loginRequiredPublisher.onNext(Unit)
                        } else {
                            toastTextFromFailure(failure)?.let {
                                toastPoster.post(it, Toast.LENGTH_LONG)
                            }
                        }
                    }
                }
            },
            onError = { error ->
                Log.error("List api service error", error)
            }
        )
        .disposeIn(disposeBag)
    }

    public fun saveArticle(identifier: String, data: JsonObject? = null) {
        // Blank ids are ignored here and in forgetArticle.
        if (identifier.isBlank()) {
            return
        }

        listService.add(identifier, data)
    }

    private fun bookmarkAddedEvent(articleId: String, source: BookmarkActionSource): AnalyticsEvent =
        AnalyticsEvent.create("Bookmark: Added")
            .withAttribute("analyticsId", articleId)
            .withAttribute("BookmarkActionSource", source.value)

    private fun bookmarkRemovedEvent(articleId: String, source: BookmarkActionSource): AnalyticsEvent =
        AnalyticsEvent.create("Bookmark: Removed")
            .withAttribute("analyticsId", articleId)
            .withAttribute("BookmarkActionSource", source.value)

    public fun toggleArticle(articleId: String, source: BookmarkActionSource) {
        if (articleId.isBlank()) {
            return
        }
        // Membership is checked against the last state the list service published. A second toggle
        // made before that state arrives takes the same branch again.
        val articles = articles.value
        if (articles != null && articles.contains(articleId)) {
            LibraryAnalytics.write(bookmarkRemovedEvent(articleId, source))
            forgetArticle(articleId)
        } else {
            LibraryAnalytics.write(bookmarkAddedEvent(articleId, source))

            // The article is read in the background and then saved on the main looper
            articleReadScope.launchWithOuterScope {
                // The mutex lets only one article fetch and filter script run at a time.
                val filteredArticle = articleReadMutex.withLock {
                    // A missing reader or a read error leaves the data null. The article is still
                    // saved, only without data.
                    try {
                        articleReader?.articleBookmarkValue(articleId)
                    } catch (e: Exception) {
                        Log.warn { "Error reading article: $e" }
                        null
                    }
                }

                AndroidVersionUtils.mainLooperHandler().post {
                    saveArticle(articleId, filteredArticle)
                }
            }
        }
    }

    public fun forgetArticle(identifier: String) {
        if (identifier.isBlank()) {
            return
        }

        listService.delete(identifier)
    }

    public fun update() {
        listService.update()
    }

    private fun toastTextFromFailure(failure: Failure): String? {
        // A failed fetch of all items caused by the network shows no toast. Other failures always
        // produce text.
        val operationDescription = when (failure.operation) {
            is Operation.Add -> stringProvider.getString(R.string.ui_news_saved_articles_save_failed)
            is Operation.Delete -> stringProvider.getString(R.string.ui_news_saved_articles_removal_failed)
            Operation.GetAll -> {
                if (failure !is Failure.NetworkError) {
                    stringProvider.getString(R.string.ui_news_saved_articles_retrieval_failed)
                } else {
                    return null
                }
            }
        }

        val reason = when (failure) {
            is Failure.TooManyOperations -> stringProvider.getString(R.string.ui_news_saved_articles_reason_busy)
            is Failure.NetworkError -> stringProvider.getString(R.string.ui_news_saved_articles_reason_network_error)
            else -> stringProvider.getString(R.string.ui_news_saved_articles_reason_internal_error)
        }

        // Joins the operation text and the reason with a space, for example the save-failed text
        // followed by the network-error text.
        return "$operationDescription $reason"
    }
}
