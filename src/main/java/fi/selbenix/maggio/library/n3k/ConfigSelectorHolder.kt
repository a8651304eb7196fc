package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.BehaviorSubject

internal object ConfigSelectorHolder {
    private val behaviorSubject = BehaviorSubject.create<ConfigSelector>()
    val currentValueObservable: CurrentValueObservable<ConfigSelector> =
        CurrentValueObservable(behaviorSubject)

    /**
     * flatMap subscribes to every injected selector and merges their selections. Earlier selectors
     * are not dropped when a new one arrives.
     */
    val specObservable: Observable<ConfigSelector.Selection> = currentValueObservable.flatMap {
        it
    }

    fun inject(configSelector: ConfigSelector) {
        behaviorSubject.onNext(configSelector)
    }
}
