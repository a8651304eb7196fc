/*
 * Exposes a streak user ID as a StateFlow derived from the entitlements JWT. The initial value
 * comes from the provider's current JWT, and each later JWT emission replaces it. With no
 * provider, the value stays at whatever streakUserId gives for null.
 */
package fi.selbenix.maggio.library.streak

import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import fi.selbenix.rxjava.disposables.CompositeDisposable

public class StreakEntitlementsAuthState(
    entitlementsProvider: EntitlementsProvider?,
    disposables: CompositeDisposable,
) : StreakAuthState {
    private val mutableUserId = MutableStateFlow(StreakEntitlementsAuthStateKt.streakUserId(entitlementsProvider?.jwt))
    private val userId: StateFlow<String?> = mutableUserId.asStateFlow()

    override fun getUserId(): StateFlow<String?> = userId

    init {
        // The subscription lives until the passed CompositeDisposable is disposed.
        entitlementsProvider?.jwtObservable?.subscribeBy(
            onNext = { jwtOptional ->
                mutableUserId.value = StreakEntitlementsAuthStateKt.streakUserId(jwtOptional.value)
            },
        )?.disposeIn(disposables)
    }
}
