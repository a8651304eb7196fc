package fi.selbenix.maggio.library.bookshelflist

sealed class Event {
    /**
     * Carries both states so observers can compare what changed.
     */
    data class StateUpdate(val old: ListApiState, val new: ListApiState) : Event()
    data class ServiceFailure(val error: Failure) : Event()
    /** The operation started under [IdentifiableOperation.id] has been done by the server. */
    data class OperationSucceeded(val operation: IdentifiableOperation) : Event()
}
