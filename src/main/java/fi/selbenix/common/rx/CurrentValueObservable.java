/*
 * Exposes a BehaviorSubject as a plain Observable while still letting callers read its latest
 * value synchronously. Subscriptions are forwarded straight to the subject, so a new observer gets
 * the current value first if one exists.
 */
package fi.selbenix.common.rx;

import fi.selbenix.rxjava.Observable;
import fi.selbenix.rxjava.Observer;
import fi.selbenix.rxjava.subjects.BehaviorSubject;

public final class CurrentValueObservable<T> extends Observable<T> {

    private final BehaviorSubject<T> behaviorSubject;

    public CurrentValueObservable(BehaviorSubject<T> behaviorSubject) {
        this.behaviorSubject = behaviorSubject;
    }

    public final boolean getHasValue() {
        return this.behaviorSubject.hasValue();
    }

    public final T getValue() {
        return this.behaviorSubject.getValue();
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        this.behaviorSubject.subscribe(observer);
    }
}
