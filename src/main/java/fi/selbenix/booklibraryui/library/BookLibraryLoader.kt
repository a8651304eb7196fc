/*
 * Gathers book identifiers from four libraries and turns the stored local items into library
 * entries. load starts four independent loads, waits for all of them with Single.zip, passes the
 * four collections to localItemStore, and maps each resulting item to a BookLibraryEntry sharing
 * one delegate. Editions are optional: without a context, a finished init token or a subscription,
 * they add an empty list rather than holding up the zip.
 */
package fi.selbenix.booklibraryui.library

import fi.selbenix.booklibraryui.audiobooks.AudiobookLibrary
import fi.selbenix.booklibraryui.books.Library
import fi.selbenix.booklibraryui.epub3.Epub3Library
import fi.selbenix.common.Guid
import fi.selbenix.common.Scopes
import fi.selbenix.common.rx.coroutineSingle
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.util.UUID

class BookLibraryLoader(
    private val epubLibrary: Library,
    private val audiobookLibrary: AudiobookLibrary,
    private val editionsBooksContext: EditionsBooksContext?,
    private val epub3Library: Epub3Library,
    private val localItemStore: LocalItemStore,
    private val entryDelegate: BookLibraryEntry.Delegate,
) {
    private val disposeBag = CompositeDisposable()

    /**
     * Calling load already starts the audiobook disk load, because loadAudiobooks runs it eagerly.
     * The zip resolves only once all four Singles succeed, and flatMap unwraps the value that
     * localItemStore.load returns.
     */
    fun load(): Single<List<BookLibraryEntry>> {
        val epubsLoaded = loadEpubs()
        val audiobooksLoaded = loadAudiobooks()
        val editionsLoaded = loadEditions()
        val epub3sLoaded = loadEpub3s()

        return Single
            .zip(epubsLoaded, audiobooksLoaded, editionsLoaded, epub3sLoaded) { epubs, audiobooks, editions, epub3s ->
                localItemStore.load(epubs, audiobooks, editions, epub3s)
            }
            .flatMap { it }
            .map { items ->
                items.map { item ->
                    BookLibraryEntry(
                        delegate = entryDelegate,
                        guid = item.guid,
                        uuid = item.editionsId,
                        secondaryGuid = item.secondaryGuid,
                        kind = item.kind,
                    )
                }
            }
    }

    /**
     * Disk loading starts when this method is called, not on subscription; the result is the keys
     * of the audiobook map as read when loading completes.
     */
    private fun loadAudiobooks(): Single<Collection<Guid>> {
        audiobookLibrary.startLoadingAudiobooksFromDisk()
        return audiobookLibrary
            .audiobookLoadingCompleted
            .map { audiobookLibrary.audiobooks.keys }
    }

    /**
     * The listener is registered before loading starts, so a completion reported during
     * startLoadingBooksFromDisk still reaches the emitter; both steps run when the Single is
     * subscribed.
     */
    private fun loadEpubs(): Single<Collection<Guid>> {
        return Single.create { emitter ->
            epubLibrary.addListener {
                emitter.onSuccess(epubLibrary.books.map { book -> book.guid })
            }
            epubLibrary.startLoadingBooksFromDisk()
        }
    }

    private fun loadEditions(): Single<Collection<UUID>> {
        return Single.create { emitter ->
            val context = editionsBooksContext
            if (context == null) {
                emitter.onSuccess(emptyList())
                return@create
            }

            // Statuses come from a subject that starts at WAITING. Only COMPLETED triggers a feed
            // update, after which the ids of the downloaded editions are emitted.
            val dispose = context
                .initToken
                ?.initCompleted
                ?.subscribeBy (
                    onNext = { completionStatus ->
                        if (completionStatus == EditionsInitToken.InitCompletion.WAITING) {
                            // WAITING keeps the subscription open until a later status arrives.
                            return@subscribeBy
                        }
                        if (completionStatus != EditionsInitToken.InitCompletion.COMPLETED) {
                            // Any other status than COMPLETED yields an empty list.
                            emitter.onSuccess(emptyList())
                            return@subscribeBy
                        }

                        context.editions.updateFeed {
                            val downloadedEditions = context.editions.downloadedEditionsProvider.downloadedEditions()
                            emitter.onSuccess(downloadedEditions.map { downloadedEdition -> downloadedEdition.edition.id })
                        }
                    }
                )
                ?: run {
                    // Reached when no subscription was made, so editions contribute nothing and
                    // there is nothing to release.
                    emitter.onSuccess(emptyList())
                    null
                }

            // Tied to the emitter so the subscription is released once this Single resolves or is disposed.
            dispose?.let(emitter::setDisposable)
        }
    }

    /**
     * Runs loadLibrary in a coroutine on the main scope and resolves with the keys of the books
     * map once that call returns.
     */
    private fun loadEpub3s(): Single<Collection<Guid>> = Scopes.main.coroutineSingle {
        epub3Library.loadLibrary()
        epub3Library.books.keys
    }
}
