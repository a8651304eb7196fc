/*
 * Keeps a current value that is never null in a BehaviorSubject and seeds it at construction, so
 * reads always find a value. Reads go through getValue and changes through update. getObservable
 * wraps the same subject, so observers get the latest value and then each later update. getSingle,
 * last and value pass this wrapper to the interface's default implementations.
 */
package fi.selbenix.common.promise;

import fi.selbenix.common.rx.CurrentValueObservable;
import fi.selbenix.rxjava.Single;
import fi.selbenix.rxjava.subjects.BehaviorSubject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class ProviderCurrentNotNullValueWrapper<T> implements CurrentValueWrapper<T> {
  private final BehaviorSubject<T> subject;

  /**
   * Routing the first value through update means the subject already holds a value before any
   * getter can run.
   */
  public ProviderCurrentNotNullValueWrapper(T nonNullValue) {
    Intrinsics.checkNotNullParameter(nonNullValue, "value");
    BehaviorSubject<T> create = BehaviorSubject.create();
    this.subject = create;
    update(nonNullValue);
  }

  @Override
  public CurrentValueObservable<T> getObservable() {
    BehaviorSubject<T> behaviorSubject = this.subject;
    Intrinsics.checkNotNullExpressionValue(behaviorSubject, "subject");
    return new CurrentValueObservable<>(behaviorSubject);
  }

  @Override
  public Single<T> getSingle() {
    return CurrentValueWrapper.DefaultImpls.getSingle(this);
  }

  @Override
  public T getValue() {
    // This does not come back null here, because the constructor seeds the subject and update
    // rejects null.
    T value = this.subject.getValue();
    Intrinsics.checkNotNullExpressionValue(value, "getValue(...)");
    return value;
  }

  @Override
  public void last(Function1 result) {
    CurrentValueWrapper.DefaultImpls.last(this, result);
  }

  /**
   * Each call replaces the current value and emits it to the subject's subscribers.
   */
  public final void update(T nonNullValue) {
    Intrinsics.checkNotNullParameter(nonNullValue, "value");
    this.subject.onNext(nonNullValue);
  }

  @Override
  public Object value(Continuation continuation) {
    return CurrentValueWrapper.DefaultImpls.value(this, continuation);
  }
}
