package fi.selbenix.maggio.library

import fi.selbenix.common.Optional
import fi.selbenix.common.Scopes
import fi.selbenix.common.rx.coroutineSingle
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.rxjava.SingleSource

/**
 * Throws at once when the optional is empty; a false initialize() result is thrown inside the
 * coroutine on Scopes.main.
 */
internal val PrepareEditionsInitializer: (Optional<EditionsStandalone>) -> SingleSource<out Unit> = { optional ->

    val standalone = optional.component1() ?: throw Exception("No Editions instance set")

    Scopes.main.coroutineSingle {
        if (!standalone.initialize()) {
            throw Exception("Unable to initialize Editions")
        }
    }
}
