/*
 * Turns a provider's stream of Optionals into a Single of the first present value.
 */
package fi.selbenix.common.promise;

import fi.selbenix.common.Optional;
import fi.selbenix.rxjava.Observable;
import fi.selbenix.rxjava.Single;

public final class ProviderWrappersKt {
    // Emits the first value that is present.
    public static final <T1 extends Optional<T2>, T2> Single<T2> nonNullSingle(final ProviderCurrentValueWrapper<T1> providerCurrentValueWrapper) {
        Observable<T1> observable = providerCurrentValueWrapper.getObservable();
        // Empty Optionals are dropped, and take(1) stops after the first present one.
        Observable<T1> observableTake = observable.filter(it -> it.getHasValue()).take(1L);
        // singleOrError errors if the source ends before any present value.
        return observableTake.map(it -> it.require()).singleOrError();
    }
}
