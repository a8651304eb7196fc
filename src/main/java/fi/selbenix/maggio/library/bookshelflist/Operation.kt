package fi.selbenix.maggio.library.bookshelflist

import kotlinx.serialization.json.JsonObject

/** A change or fetch sent to the List API: [list] is the list's slug, [item] the item's id. */
sealed class Operation {
    data class Add(val list: String, val item: String, val body: JsonObject) : Operation()
    data class Delete(val list: String, val item: String) : Operation()
    object GetAll : Operation()
}
