package fi.selbenix.editions.internal

import fi.selbenix.common.interfaces.Cancelable

/**
 * Handed back for a request that has already failed, its completion called: there is nothing left
 * to call off, so it counts as canceled once [cancel] is called.
 */
internal class ErrorCancelable : Cancelable {
    private var didCancel = false

    override fun cancel() {
        didCancel = true
    }

    override fun isCanceled(): Boolean = didCancel
}
