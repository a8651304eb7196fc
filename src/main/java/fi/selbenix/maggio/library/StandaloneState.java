/*
 * Tracks the standalone app's state as AppState values pushed into a BehaviorSubject seeded with
 * Uninitialized, which callers read through the CurrentValueObservable wrapper. Each method pushes
 * one state: update and setWaitingForAppconfig push Waiting, onAppReadyToLaunch pushes Ok,
 * setSdCardMissing pushes SdCardMissing, onAppInitializationFailed pushes RecoverableError, and
 * reset drops the stored app and returns to Uninitialized.
 */
package fi.selbenix.maggio.library;

import fi.selbenix.common.rx.CurrentValueObservable;

import java.util.LinkedHashSet;
import java.util.Set;

import fi.selbenix.rxjava.subjects.BehaviorSubject;

public final class StandaloneState {

    public static final int $stable = 8;
    private final BehaviorSubject<AppState> appStateSubject;
    private final CurrentValueObservable<AppState> state;
    // Error codes already reported, so each is reported only once
    private final Set<String> initErrorsSent = new LinkedHashSet<>();
    private StandaloneApp standaloneApp;

    public StandaloneState() {
        appStateSubject = BehaviorSubject.createDefault(AppState.Uninitialized.INSTANCE);
        state = new CurrentValueObservable<>(appStateSubject);
    }

    public final CurrentValueObservable<AppState> getState() {
        return state;
    }

    /**
     * Reports a code to Librarian at most once per instance, since reset leaves the set intact,
     * yet pushes RecoverableError on every call; two failures with "101" give one report and two
     * emissions.
     */
    public final void onAppInitializationFailed(String code) {
        if (!initErrorsSent.contains(code)) {
            Librarian.reportError("App initialization failed with code " + code, null);
            initErrorsSent.add(code);
        }
        appStateSubject.onNext(new AppState.RecoverableError(code));
    }

    public final void onAppReadyToLaunch() {
        appStateSubject.onNext(AppState.Ok.INSTANCE);
    }

    public final void reset() {
        standaloneApp = null;
        appStateSubject.onNext(AppState.Uninitialized.INSTANCE);
    }

    public final void setSdCardMissing() {
        appStateSubject.onNext(AppState.SdCardMissing.INSTANCE);
    }

    public final void setWaitingForAppconfig() {
        appStateSubject.onNext(AppState.Waiting.INSTANCE);
    }

    public final void update(StandaloneApp standaloneApp) {
        this.standaloneApp = standaloneApp;
        appStateSubject.onNext(AppState.Waiting.INSTANCE);
    }
}
