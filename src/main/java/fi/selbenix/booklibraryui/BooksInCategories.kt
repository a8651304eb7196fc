/*
 * Looks up category descriptions in a two-level map, keyed first by category group and then by
 * composition name.
 */
package fi.selbenix.booklibraryui

/**
 * Category descriptions grouped by category group.
 */
data class BooksInCategories(private val books: Map<String, Map<String, CategoryDescription>>) {
    val groups: Collection<String> = books.keys

    fun categories(categoryGroup: String?): List<CategoryDescription> {
        // A null or unknown group yields an empty list instead of null.
        return books[categoryGroup]?.values?.toList() ?: emptyList()
    }

    fun category(categoryGroup: String?, compositionName: String): CategoryDescription? {
        // Gives null when either the group or the composition name is absent.
        return books[categoryGroup]?.get(compositionName)
    }

    companion object {
        fun empty(): BooksInCategories {
            return BooksInCategories(emptyMap())
        }
    }
}
