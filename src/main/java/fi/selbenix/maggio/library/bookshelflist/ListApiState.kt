/*
 * Holds a base set of list items and a queue of pending operations, and derives the visible set by
 * replaying adds and deletes, in queue order, over a copy of the base set.
 */
package fi.selbenix.maggio.library.bookshelflist

data class ListApiState(
    var items: MutableSet<ListApiItem> = mutableSetOf(),
    val operations: MutableList<IdentifiableOperation> = mutableListOf(),
) {
    fun getComputedItems(): Set<ListApiItem> {
        // Works on a copy, so replaying never changes the stored items; operations run in list
        // order, so a Delete can undo an earlier Add.
        return items.toMutableSet().also { set ->
            operations.forEach { identifiableOp ->
                when (val op = identifiableOp.operation) {
                    is Operation.Add -> {
                        set.add(ListApiItem(op.item))
                    }
                    is Operation.Delete -> {
                        set.remove(ListApiItem(op.item))
                    }
                    is Operation.GetAll -> {
                        // no-op
                    }
                }
            }
        }
    }
}
