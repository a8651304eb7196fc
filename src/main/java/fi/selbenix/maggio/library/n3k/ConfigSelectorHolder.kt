package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.BehaviorSubject

internal object ConfigSelectorHolder {
    private val behaviorSubject = BehaviorSubject.create<ConfigSelector>()
    val currentValueObservable: CurrentValueObservable<ConfigSelector> =
        CurrentValueObservable(behaviorSubject)

    /**
     * switchMap subscribes to the latest injected selector and forwards its selections. Earlier selectors
     * are dropped when a new one arrives.
     */
    val specObservable: Observable<ConfigSelector.Selection> = currentValueObservable.switchMap {
        it
    }

    fun inject(configSelector: ConfigSelector) {
        behaviorSubject.onNext(configSelector)
    }
}
