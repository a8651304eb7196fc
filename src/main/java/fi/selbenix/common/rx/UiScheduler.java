/*
 * Provides one shared Scheduler that runs work on the ExecutorPool UI executor. It is built once
 * when the class is first loaded and is also reachable through the singleton instance.
 */
package fi.selbenix.common.rx;

import fi.selbenix.common.ExecutorPool;
import fi.selbenix.rxjava.Scheduler;
import fi.selbenix.rxjava.schedulers.Schedulers;

public final class UiScheduler {

    public static final UiScheduler INSTANCE = new UiScheduler();
    public static final Scheduler scheduler = Schedulers.from(ExecutorPool.INSTANCE.getUiExecutor());

    private UiScheduler() {}

    public final Scheduler getScheduler() {
        return scheduler;
    }
}
