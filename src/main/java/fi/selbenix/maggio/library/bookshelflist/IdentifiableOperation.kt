package fi.selbenix.maggio.library.bookshelflist

import java.util.UUID

data class IdentifiableOperation(val operation: Operation, val id: UUID) {
    // Two operations are the same when their ids match, regardless of the operation itself.
    override fun equals(other: Any?): Boolean =
            if (other is IdentifiableOperation) {
                other.id == id
            } else {
                false
            }

    /**
     * Hashes only the id to stay consistent with equals.
     */
    override fun hashCode(): Int = id.hashCode()
}
