package fi.selbenix.maggio.library.bookshelflist

data class ListAPIState(
    var items: Set<ListAPIItem> = mutableSetOf(),
    val operations: MutableList<IdentifiableOperation> = mutableListOf(),
) {
    fun getComputedItems(): Set<ListAPIItem> {
        // Operations apply in list order over a copy, so an Add then a Delete of one item leaves
        // it out; items itself is never modified.
        return items.toMutableSet().also { set ->
            operations.forEach { identifiableOp ->
                when (val op = identifiableOp.operation) {
                    is Operation.Add -> {
                        set.add(ListAPIItem(op.item))
                    }
                    is Operation.Delete -> {
                        set.remove(ListAPIItem(op.item))
                    }
                    is Operation.GetAll -> {
                        // no-op
                    }
                }
            }
        }
    }
}
