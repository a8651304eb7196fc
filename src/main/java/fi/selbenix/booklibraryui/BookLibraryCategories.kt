/*
 * Keeps an observable, grouped map of book categories built from a categories composition and from
 * the extra categories in the library config. Each refresh signal fetches the provider and loads
 * its categories composition, or an empty value when endContiguousComposition is false. Repeated
 * results are dropped, and the latest result is combined with the latest config. Each combined
 * pair goes to update, which rebuilds the grouped map, publishes it through booksInCategories and
 * keeps the model for categoriesForBook, so that lookup answers only after a non-null composition
 * has arrived.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.feed.BookList
import fi.selbenix.booklibraryui.feed.CompositionMember
import fi.selbenix.booklibraryui.feed.CompositionModel
import fi.selbenix.booklibraryui.feed.CompositionProvider
import fi.selbenix.common.Guid
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.functions.BiFunction
import fi.selbenix.rxjava.subjects.BehaviorSubject
import java.util.TreeMap

class BookLibraryCategories(
        endContiguousComposition: Boolean,
        private val compositionProvider: ProviderSingleWrapper<CompositionProvider>,
        refreshTrigger: Observable<Unit>
) {
    /**
     * Last non-null composition given to update; a null composition leaves the previous one here.
     */
    private var categoryCompositionModel: CompositionModel? = null

    init {
        val configObservable = Provider.bookLibraryConfig.observable

        // Reload the categories composition from the current provider on every refresh.
        val compositionModelObservable =
                refreshTrigger.flatMap {
                    compositionProvider.single.toObservable()
                }.flatMap { compositionProvider ->
                    if (endContiguousComposition) {
                        compositionProvider.categoriesComposition().map { result -> Optional(result) }.toObservable()
                    } else {
                        Single.just(Optional<CompositionModel>(null)).toObservable()
                    }
                }.distinctUntilChanged()

        // combineLatest emits only once both the config and a composition have emitted, then again
        // on either; a config with no value or no extra categories gives an empty list.
        val combined = Observable.combineLatest(configObservable, compositionModelObservable,
                BiFunction<Optional<BookLibraryConfig>, Optional<CompositionModel>, Pair<Optional<CompositionModel>, List<BookLibraryConfig.Category>>> { config, compositionModel -> Pair(compositionModel, config.value?.extraCategories ?: listOf()) })

        combined.subscribeBy {
            update(it.first.value, it.second)
        }.ignoreDisposable()
    }

    private val booksInCategoriesSubject: BehaviorSubject<BooksInCategories> = BehaviorSubject.create()
    val booksInCategories: CurrentValueObservable<BooksInCategories> = CurrentValueObservable(booksInCategoriesSubject)

    /**
     * Returns display names of categories whose book list holds any of the given guids, in
     * composition member order, or null before any composition is stored. Example: guids {g1} with
     * member X on list [g1, g2] and member Y on list [g3] gives [X's display name]; two members on
     * the same list would add it twice.
     */
    fun categoriesForBook(guids: Collection<Guid>): List<String>? {
        val results = mutableListOf<String>()
        val categoryCompositionModel = this.categoryCompositionModel ?: return null
        for (member: CompositionMember in categoryCompositionModel.composition.members) {
            // Members without a book list name, or whose list is absent from the model, are
            // skipped.
            val bookList: BookList = categoryCompositionModel.bookLists.find {
                val bookListName = member.bookListName
                bookListName != null && it.name == bookListName
            } ?: continue
            for (guid: Guid in guids) {
                if (bookList.books.contains(guid)) {
                    results.add(bookList.displayName ?: bookList.name)
                    // Stops at the first matching guid so one member adds its name at most once.
                    break
                }
            }
        }
        return results
    }

    /**
     * Builds group title to (display name to description). If any member has a non-blank group
     * title, ungrouped members are dropped. Otherwise members go under their group title or the
     * empty string, and the extra categories join the first group. Example: A in "Fiction" and B
     * ungrouped give {"Fiction": {A}}; with neither grouped, {"": {A, B, extras}}.
     */
    private fun booksInCategoriesFromComposition(
            compositionModel: CompositionModel, extraCategories: List<BookLibraryConfig.Category>): BooksInCategories {

        val titleToCompositionMemberWithBookList = mutableMapOf<String, MutableMap<String, CategoryDescription>>()
        val composition = compositionModel.composition
        val hasGroupTitles = composition.members.any { !it.groupTitle.isNullOrBlank() }
        for (member in composition.members) {
            val bookListName = member.bookListName ?: continue
            val bookList: BookList = compositionModel.bookLists.find { it.name == bookListName } ?: continue
            val displayName = bookList.displayName ?: bookList.name
            // Composition members get an underscore-prefixed composition name, while extra
            // categories below use their plain name.
            val compositionMember = CategoryDescription(
                    title = displayName,
                    bookListName = bookList.name,
                    compositionName = "_" + bookList.name
            )
            val groupTitle = member.groupTitle
            if (hasGroupTitles && member.groupTitle.isNullOrBlank()) continue
            val titleToCompositionMember = booksInCategoriesFor(titleToCompositionMemberWithBookList, groupTitle ?: "")
            // A later member with the same display name in the same group replaces the earlier
            // one.
            titleToCompositionMember[displayName] = compositionMember
        }
        if (!hasGroupTitles) {
            // mutableMapOf keeps insertion order, so this is the first group created, or a new
            // empty-titled group when no member was usable.
            val booksInMyLibraryCategory = booksInCategoriesFor(titleToCompositionMemberWithBookList, titleToCompositionMemberWithBookList.keys.firstOrNull() ?: "")
            for (category in extraCategories) {
                booksInMyLibraryCategory[category.displayName] = CategoryDescription(title = category.displayName, bookListName = category.name, compositionName = category.name)
            }
        }
        // TreeMap orders groups by natural string order, so an empty title sorts first.
        return BooksInCategories(TreeMap(titleToCompositionMemberWithBookList))
    }

    private fun booksInCategoriesFor(booksInCategories: MutableMap<String, MutableMap<String, CategoryDescription>>, category: String): MutableMap<String, CategoryDescription> {
        return booksInCategories.getOrPut(category) { mutableMapOf() }
    }

    private fun update(compositionModel: CompositionModel?, extraCategories: List<BookLibraryConfig.Category>) {
        if (compositionModel != null) {
            val categories = booksInCategoriesFromComposition(compositionModel, extraCategories)
            this.categoryCompositionModel = compositionModel
            booksInCategoriesSubject.onNext(categories)
        } else {
            // Publishes an empty result, while categoriesForBook keeps answering from the previous
            // model.
            booksInCategoriesSubject.onNext(BooksInCategories.empty())
        }
    }

}
