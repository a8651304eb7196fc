/*
 * Names the commands for list items and operations. The optional operationId on Add, Delete and
 * StartUpdate ties a command to a tracked operation, while RemoveOperation requires one.
 */
package fi.selbenix.maggio.library.bookshelflist

import java.util.UUID

import kotlinx.serialization.json.JsonObject

sealed class ListApiCommand {
    data class Add(val itemId: String, val body: JsonObject?, val operationId: UUID? = null) : ListApiCommand()
    data class Delete(val itemId: String, val operationId: UUID? = null) : ListApiCommand()
    data class SaveAdded(val itemId: String) : ListApiCommand()
    data class RemoveDelete(val itemId: String) : ListApiCommand()
    data class StartUpdate(val operationId: UUID? = null) : ListApiCommand()
    data class UpdateWithItems(val items: Set<ListApiItem>) : ListApiCommand()
    data class Cache(val data: String) : ListApiCommand()
    /**
     * It is a singleton because reading the cache takes no arguments.
     */
    object ReadCache : ListApiCommand()
    data class RemoveOperation(val operationId: UUID) : ListApiCommand()
}
