/*
 * Relays launch-step numbers to listeners. onStepCompleted pushes each step into a PublishSubject,
 * which is handed out only under the Observable type through getSteps, so the steps stream shows
 * exactly what onStepCompleted emits.
 */
package fi.selbenix.maggio.library;

import fi.selbenix.rxjava.Observable;
import fi.selbenix.rxjava.subjects.PublishSubject;

public final class AppLaunchLogForwarder {
    public static final int $stable = 8;
    private final Observable<Integer> steps;
    private final PublishSubject<Integer> stepPublisher = PublishSubject.create();

    public AppLaunchLogForwarder() {
        this.steps = this.stepPublisher;
    }

    public final Observable<Integer> getSteps() {
        return this.steps;
    }

    public final void onStepCompleted(int step) {
        this.stepPublisher.onNext(step);
    }
}
