/*
 * Keeps one value tied to the activity last passed to update, together with that activity's
 * lifecycle state, and publishes both through subjects. update stores the activity, pushes the
 * value and attaches a fresh lifecycle observer. The observer ignores events from any other owner,
 * sets the stopped flag and emits Started, Stopped or NotCreated, and on destroy clears everything
 * through reset. Readers get the value directly (getValue, withheld while stopped), as the first
 * emission (getSingle, last), or only after a Started state (getValidSingle).
 */
package fi.selbenix.common.promise;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import fi.selbenix.common.Optional;
import fi.selbenix.common.rx.CurrentValueObservable;
import fi.selbenix.common.rx.SubscribeKt;
import fi.selbenix.rxjava.Observable;
import fi.selbenix.rxjava.Single;
import fi.selbenix.rxjava.subjects.BehaviorSubject;

import java.util.Objects;

import kotlin.Unit;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.functions.Function1;

public final class ProviderActivityLifecycleCurrentValueWrapper<T> {
    private Activity activity;
    private boolean isActivityStopped;
    private LifecycleObserver lifecycleObserver;
    /**
     * Holds Optional wrappers so that reset can push an empty value instead of ending the stream.
     */
    private BehaviorSubject<Optional<T>> subject = BehaviorSubject.create();
    /**
     * Starts at NotCreated and is written only by the observer callbacks.
     */
    private final BehaviorSubject<ActivityState> observerSubject;
    /**
     * Wraps the same subject as observerSubject, so readers see every state the observer emits.
     */
    private final CurrentValueObservable<ActivityState> activityState;

    public enum ActivityState {
        NotCreated,
        Started,
        Stopped;

        private static final EnumEntries<ActivityState> ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<ActivityState> getEntries() {
            return ENTRIES;
        }
    }

    /**
     * Each call makes a new observer bound to this instance, so its callbacks always read the
     * current activity field rather than a copy.
     */
    private final DefaultLifecycleObserver observer() {
        return new DefaultLifecycleObserver() {
            private final ProviderActivityLifecycleCurrentValueWrapper<T> self = ProviderActivityLifecycleCurrentValueWrapper.this;

            public final ProviderActivityLifecycleCurrentValueWrapper<T> getSelf() {
                return this.self;
            }

            @Override
            public void onCreate(LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onCreate(owner);
            }

            @Override
            public void onDestroy(LifecycleOwner owner) {
                // The observer removes itself before the owner check, so it is detached from any
                // destroyed lifecycle, even one that is no longer the stored activity.
                owner.getLifecycle().removeObserver(this);
                Activity activity = ((ProviderActivityLifecycleCurrentValueWrapper) this.self).activity;
                // Events from an owner other than the stored activity are ignored, so an observer
                // left on an earlier activity cannot change the state.
                if (activity == null || !owner.equals(activity)) {
                    return;
                }
                // Resetting before emitting NotCreated means subscribers that react to NotCreated
                // already see an empty value.
                this.self.reset();
                this.self.observerSubject.onNext(ProviderActivityLifecycleCurrentValueWrapper.ActivityState.NotCreated);
            }

            @Override
            public void onPause(LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onPause(owner);
            }

            @Override
            public void onResume(LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onResume(owner);
            }

            @Override
            public void onStart(LifecycleOwner owner) {
                Activity activity = ((ProviderActivityLifecycleCurrentValueWrapper) this.self).activity;
                if (activity == null || !owner.equals(activity)) {
                    return;
                }
                // This flag is what getValue checks to withhold the value.
                this.self.isActivityStopped = false;
                this.self.observerSubject.onNext(ProviderActivityLifecycleCurrentValueWrapper.ActivityState.Started);
            }

            @Override
            public void onStop(LifecycleOwner owner) {
                Activity activity = ((ProviderActivityLifecycleCurrentValueWrapper) this.self).activity;
                if (activity == null || !owner.equals(activity)) {
                    return;
                }
                this.self.isActivityStopped = true;
                this.self.observerSubject.onNext(ProviderActivityLifecycleCurrentValueWrapper.ActivityState.Stopped);
            }
        };
    }

    private final void reset() {
        // The subject is never completed, so existing subscribers stay attached and just receive
        // an empty Optional.
        this.subject.onNext(new Optional<>(null));
        this.isActivityStopped = false;
        this.activity = null;
        this.lifecycleObserver = null;
    }

    public ProviderActivityLifecycleCurrentValueWrapper() {
        BehaviorSubject<ActivityState> behaviorSubjectCreateDefault = BehaviorSubject.createDefault(ActivityState.NotCreated);
        this.observerSubject = behaviorSubjectCreateDefault;
        this.activityState = new CurrentValueObservable<>(behaviorSubjectCreateDefault);
    }

    public final CurrentValueObservable<Optional<T>> getObservable() {
        BehaviorSubject<Optional<T>> subject = this.subject;
        return new CurrentValueObservable<>(Objects.requireNonNull(subject));
    }

    public final Single<T> getSingle() {
        // Only the first emission is taken, and it is unwrapped with require.
        Single<Optional<T>> singleOrError = getObservable().take(1L).singleOrError();
        return singleOrError.map(it -> it.require());
    }

    // Waits until the activity is started, then takes the current value.
    public final Single<T> getValidSingle() {
        Observable<ActivityState> observable = this.activityState;
        Observable<ActivityState> observableFilter = observable.filter(it -> it == ProviderActivityLifecycleCurrentValueWrapper.ActivityState.Started);
        // Each Started state switches to the value stream, and take(1) keeps only the first value.
        // For example, with the states Stopped and then Started, the Single emits the subject's
        // value once Started arrives and then ends.
        Single<Optional<T>> singleOrError = observableFilter.flatMap(it -> getObservable()).take(1L).singleOrError();
        return singleOrError.map(it -> it.require());
    }

    // No value is handed out while the activity is stopped.
    public final T getValue() {
        Optional<T> value;
        // Returns null in two cases: while stopped, and when the observable has no current value.
        // Otherwise it returns the wrapped value, which is itself null after a reset.
        return (this.isActivityStopped || (value = getObservable().getValue()) == null) ? null : value.getValue();
    }

    public final void last(final Function1<? super T, Unit> result) {
        // When a value is available now, the callback runs at once and nothing is subscribed.
        T value = getValue();
        if (value != null) {
            result.invoke(value);
            return;
        }
        Single<T> single = getSingle();
        // On error the callback receives null.
        SubscribeKt.subscribeBy(single, error -> {
            result.invoke(null);
            return Unit.INSTANCE;
        }, firstValue -> {
            result.invoke(firstValue);
            return Unit.INSTANCE;
        });
    }

    public final void update(ComponentActivity activity, T value) {
        // The activity is stored before the observer is added, so the observer's owner check
        // matches this activity.
        this.activity = activity;
        this.subject.onNext(new Optional<>(value));
        LifecycleObserver lifecycleObserver = this.lifecycleObserver;
        if (lifecycleObserver != null) {
            // The old observer is removed from the new activity's lifecycle.
            activity.getLifecycle().removeObserver(lifecycleObserver);
        }
        DefaultLifecycleObserver newObserver = observer();
        // androidx replays lifecycle events up to the current state on addObserver, so an already
        // started activity triggers onStart and emits Started immediately.
        activity.getLifecycle().addObserver(newObserver);
        this.lifecycleObserver = newObserver;
    }
}
