package fi.selbenix.maggio.library.ui

/**
 * Tells whether remote data (news feeds) is being updated, so that lists can show their loading
 * state. Updates may overlap: each start is paired with one finish, and isUpdating stays true
 * until the last one finishes.
 */
class RemoteDataUpdateCoordinator {
    private var updatesInProgress = 0

    val isUpdating: Boolean
        @Synchronized get() = updatesInProgress > 0

    @Synchronized
    fun onStartedUpdatingData() {
        updatesInProgress++
    }

    @Synchronized
    fun onFinishedUpdatingData() {
        if (updatesInProgress > 0) {
            updatesInProgress--
        }
    }
}
